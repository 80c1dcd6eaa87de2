/*
 * Wraps an org.json object: every getter goes through read, which turns org.json's unchecked
 * JSONException into the checked MalformedDataException, so callers must handle missing or
 * mistyped keys.
 */
package unnamed;

import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obiekt JSON wymieniany ze sterownikiem stacji paliw (odczyt i zapis przez org.json).
 */
class JsonObject {

    final JSONObject json;

    JsonObject(JSONObject json) {
        this.json = json;
    }

    static JsonObject parse(String text) throws MalformedDataException {
        return new JsonObject(read(() -> new JSONObject(text)));
    }

    /**
     * has does no conversion and throws nothing, so it can guard optional keys before a getter is
     * called.
     */
    boolean has(String key) {
        return json.has(key);
    }

    JsonObject getObject(String key) throws MalformedDataException {
        return new JsonObject(read(() -> json.getJSONObject(key)));
    }

    JsonArray getArray(String key) throws MalformedDataException {
        return new JsonArray(read(() -> json.getJSONArray(key)));
    }

    String getString(String key) throws MalformedDataException {
        return read(() -> json.getString(key));
    }

    int getInt(String key) throws MalformedDataException {
        // A missing key or a value that org.json cannot convert to int throws
        // MalformedDataException.
        return read(() -> json.getInt(key));
    }

    boolean getBoolean(String key) throws MalformedDataException {
        return read(() -> json.getBoolean(key));
    }

    Decimal getDecimal(String key) throws MalformedDataException {
        return Decimals.of(read(() -> json.getBigDecimal(key)));
    }

    /**
     * Only JSONException is translated; its message is kept, but the original exception is not
     * attached as the cause.
     */
    static <T> T read(Supplier<T> reader) throws MalformedDataException {
        try {
            return reader.get();
        } catch (JSONException e) {
            throw new MalformedDataException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
