package unnamed;

/**
 * Pytanie tak/nie do klienta; pole 0: treść.
 */
class ResponseMessageK4 extends ResponseMessage {

    ResponseMessageK4(String... fields) {
        super(MessageType.K4, fields);
    }
}
