package unnamed;

/**
 * Pozycja zakładki ustawień: etykieta i accessor, przez który ekran programu POS odczytuje i
 * zapisuje ustawienie (null dla nagłówka sekcji).
 */
class ParamItem {

    static final int DEFAULT_GROUP = 0;

    final String label;
    final ParamAccessor accessor;

    ParamItem(String label, ParamAccessor accessor) {
        this.label = label;
        this.accessor = accessor;
    }
}
