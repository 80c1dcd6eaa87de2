package unnamed;

/**
 * Błąd zapisu ustawienia sesji.
 */
class SettingException extends Exception {
}
