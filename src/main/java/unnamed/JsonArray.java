/*
 * Wraps an org.json array; get turns nested JSON objects into JsonObject and returns other
 * elements as they are.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tablica JSON; jej obiekty są podawane jako {@link JsonObject}.
 */
class JsonArray {

    private final JSONArray json;

    JsonArray(JSONArray json) {
        this.json = json;
    }

    int size() {
        return json.length();
    }

    Object get(int index) throws MalformedDataException {
        // An out-of-range index becomes MalformedDataException through JsonObject.read.
        Object item = JsonObject.read(() -> json.get(index));
        return item instanceof JSONObject ? new JsonObject((JSONObject) item) : item;
    }
}
