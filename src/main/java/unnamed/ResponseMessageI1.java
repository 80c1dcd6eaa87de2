package unnamed;

/**
 * Tekst, który terminal pokazuje na swoim ekranie (wiersze rozdzielone znakiem '~').
 */
class ResponseMessageI1 extends ResponseMessage {

    ResponseMessageI1(String... fields) {
        super(MessageType.I1, fields);
    }

    String getText() {
        return getField(0);
    }
}
