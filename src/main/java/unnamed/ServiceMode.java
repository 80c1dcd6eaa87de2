package unnamed;

/**
 * Tryb pracy stacji ustawiany w sterowniku.
 */
enum ServiceMode {
    NOT_INITIALIZED,
    MANUAL,
    AUTOMATIC
}
