package unnamed;

/**
 * Ustawienie czytane przy każdym użyciu, więc jego zmiana w {@link Settings} działa od razu.
 */
class SettingValue {

    private final Settings settings;
    private final String key;
    private final String defaultValue;

    SettingValue(Settings settings, String key, String defaultValue) {
        this.settings = settings;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    String getValue() {
        return settings.get(key, defaultValue);
    }

    boolean isEnabled() {
        return Boolean.parseBoolean(getValue());
    }
}
