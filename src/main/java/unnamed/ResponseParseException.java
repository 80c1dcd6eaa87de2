package unnamed;

/**
 * Komunikat terminala wiadomości, którego nie da się odczytać albo który nie odpowiada na wysłane zlecenie.
 */
class ResponseParseException extends Exception {

    ResponseParseException(String message) {
        super(message);
    }
}
