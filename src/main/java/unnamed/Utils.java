/*
 * Static helpers that pass straight to NumberUtils; parseNumberOrDefault behaves exactly like
 * parseIntOrDefault.
 */
package unnamed;

class Utils {

    static void sleep(int millis) {
        NumberUtils.sleep(millis);
    }

    static int parseIntOrDefault(String text, int defaultValue) {
        // For null input, NumberUtils is skipped and defaultValue is returned directly.
        return text == null ? defaultValue : NumberUtils.toInt(text, defaultValue);
    }

    static int parseNumberOrDefault(String text, int defaultValue) {
        return parseIntOrDefault(text, defaultValue);
    }
}
