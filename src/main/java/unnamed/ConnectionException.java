package unnamed;

/**
 * Błąd połączenia ze sterownikiem stacji paliw (nawiązanie, zapis, zerwanie).
 */
class ConnectionException extends Exception {

    ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
