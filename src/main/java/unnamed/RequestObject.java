package unnamed;

import org.json.JSONObject;

/**
 * Żądanie do sterownika stacji paliw lub jego parametry.
 */
class RequestObject extends JsonObject {

    RequestObject() {
        super(new JSONObject());
    }

    void put(String key, Object value) {
        json.put(key, value instanceof JsonObject ? ((JsonObject) value).json : value);
    }
}
