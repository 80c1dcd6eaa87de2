package unnamed;

/**
 * Pytanie tak/nie do kasjera; pole 0: treść.
 */
class ResponseMessageK1 extends ResponseMessage {

    ResponseMessageK1(String... fields) {
        super(MessageType.K1, fields);
    }
}
