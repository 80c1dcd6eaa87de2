package unnamed;

/**
 * Prośba o tekst wpisany przez kasjera; pole 0: treść.
 */
class ResponseMessageK3 extends ResponseMessage {

    ResponseMessageK3(String... fields) {
        super(MessageType.K3, fields);
    }
}
