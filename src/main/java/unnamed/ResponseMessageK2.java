package unnamed;

/**
 * Prośba o liczbę wpisaną przez kasjera; pole 0: treść.
 */
class ResponseMessageK2 extends ResponseMessage {

    ResponseMessageK2(String... fields) {
        super(MessageType.K2, fields);
    }
}
