package unnamed;

/**
 * Odczyt i zapis jednego ustawienia sesji, edytowanego przez pozycję zakładki ustawień.
 */
interface ParamAccessor {

    Object getValue();

    void setValue(Object p) throws SettingException;

    /**
     * Zgłasza sesji zmianę ustawień.
     */
    void refresh();
}
