package unnamed;

/**
 * Pozycja tak/nie; wartość accessora to Boolean.
 */
class CheckboxParam extends ParamItem {

    /** Wyróżniona pozycja, tak jak ją podaje zakładka. */
    final boolean marked;

    CheckboxParam(String label, boolean marked, ParamAccessor accessor) {
        super(label, accessor);
        this.marked = marked;
    }
}
