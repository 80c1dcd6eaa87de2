package unnamed;

/**
 * Terminal pyta o stan kasy; pole 0: suma kontrolna zlecenia, którego dotyczy.
 */
class ResponseMessageB2 extends ResponseMessage {

    ResponseMessageB2(String... fields) {
        super(MessageType.B2, fields);
    }
}
