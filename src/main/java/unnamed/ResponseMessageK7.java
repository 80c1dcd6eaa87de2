package unnamed;

/**
 * Pytanie tak/nie do kasjera o dalszy ciąg operacji; pole 0: treść.
 */
class ResponseMessageK7 extends ResponseMessage {

    ResponseMessageK7(String... fields) {
        super(MessageType.K7, fields);
    }
}
