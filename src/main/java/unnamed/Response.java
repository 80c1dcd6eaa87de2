/*
 * Holds one controller reply and its data kind. getData returns the data only when it is a
 * JsonObject and otherwise throws InvalidObjectException, for example for an array reply.
 */
package unnamed;

import java.io.InvalidObjectException;

/**
 * Odpowiedź sterownika na jedno żądanie.
 */
class Response {

    private final ReceiveDataType type;
    private final Object data;

    Response(ReceiveDataType type, Object data) {
        this.type = type;
        this.data = data;
    }

    ReceiveDataType getType() {
        return type;
    }

    JsonObject getData() throws InvalidObjectException {
        if (!(data instanceof JsonObject)) throw new InvalidObjectException("Odpowiedź serwera nie jest obiektem");
        return (JsonObject) data;
    }
}
