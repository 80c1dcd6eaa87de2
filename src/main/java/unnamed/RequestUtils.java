/*
 * Static helpers. createRequest starts a request whose Method is the enum constant's name, and the
 * rest read a parsed response.
 */
package unnamed;

/**
 * Budowa żądań i odczyt wyniku odpowiedzi: {"Success": true, "Return": {...}} albo
 * {"Success": false, "Error": {"Message": "..."}}.
 */
class RequestUtils {

    static RequestObject createRequest(RequestType type) {
        RequestObject request = new RequestObject();
        request.put("Method", type.name());
        return request;
    }

    static boolean isSuccess(JsonObject response) throws MalformedDataException {
        return response.getBoolean("Success");
    }

    static OperationException getError(JsonObject response) throws MalformedDataException {
        // Returns null when the response has no Error field.
        if (!response.has("Error")) return null;
        return new OperationException(response.getObject("Error").getString("Message"));
    }

    /**
     * Always throws: the controller's Error message when present, otherwise the generic
     * no-response exception. It is meant for use after isSuccess returned false.
     */
    static void handleError(JsonObject response) throws OperationException, MalformedDataException {
        OperationException err = getError(response);
        throw err != null ? err : new OperationException(ErrorLog.NO_RESPONSE_MESSAGE);
    }
}
