/*
 * Reads and writes the right panel caption flag in the session settings. ParamBufferPanel uses it
 * on the PARAGON, ZAKLADKA_NUMERYCZNA and PANEL_BOCZNY tabs.
 */
package unnamed;

class RightPanelCaptionSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    RightPanelCaptionSetting(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getRightPanelCaption();
    }

    @Override
    public void setValue(Object p) {
        // A non-Boolean p throws ClassCastException.
        owner.context.getSession().getSettings().setRightPanelCaption((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
