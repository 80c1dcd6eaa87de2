/*
 * Wraps a Properties map of string keys and string values.
 */
package unnamed;

import java.util.Properties;

/**
 * Ustawienia modułu: pary klucz-wartość.
 */
public class Settings {

    private final Properties values = new Properties();

    public void set(String key, String value) {
        values.setProperty(key, value);
    }

    public String get(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    /**
     * A missing key returns defaultValue without any parsing; for example, getInt("x", 3) on an
     * empty map gives 3.
     */
    public int getInt(String key, int defaultValue) {
        return Utils.parseIntOrDefault(get(key, null), defaultValue);
    }
}
