package unnamed;

/**
 * Koniec sesji terminala; pole 0: suma kontrolna zlecenia, którego dotyczy.
 */
class ResponseMessageB4 extends ResponseMessage {

    ResponseMessageB4(String... fields) {
        super(MessageType.B4, fields);
    }
}
