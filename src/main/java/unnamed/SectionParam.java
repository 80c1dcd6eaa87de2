package unnamed;

/**
 * Nagłówek sekcji na zakładce ustawień.
 */
class SectionParam extends ParamItem {

    SectionParam(String label) {
        super(label, null);
    }
}
