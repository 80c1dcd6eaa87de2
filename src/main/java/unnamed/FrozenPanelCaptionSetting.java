/*
 * Reads and writes the caption flag for the frozen panel. ParamBufferPanel adds it only on the
 * PANEL_BOCZNY_ZAMROZONY tab, and refresh notifies the session.
 */
package unnamed;

class FrozenPanelCaptionSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    FrozenPanelCaptionSetting(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getFrozenPanelCaption();
    }

    @Override
    public void setValue(Object p) {
        // A non-Boolean p throws ClassCastException.
        owner.context.getSession().getSettings().setFrozenPanelCaption((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
