package unnamed;

/**
 * Wybór przycisków pod panelami towarów; dostępne kontrolki podaje {@link ParamSource}.
 */
class BottomButtonsParam extends ParamItem {

    final ParamSource paramSource;
    final int group;

    BottomButtonsParam(ParamSource paramSource, int group, String label, ParamAccessor accessor) {
        super(label, accessor);
        this.paramSource = paramSource;
        this.group = group;
    }
}
