package unnamed;

/**
 * Same setting as ReceiptTabBottomPanelCaptionSetting, reached from the bottom panel tab instead of the
 * receipt tab.
 */
class BottomPanelCaptionSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    BottomPanelCaptionSetting(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getBottomPanelCaption();
    }

    @Override
    public void setValue(Object p) {
        owner.context.getSession().getSettings().setBottomPanelCaption((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
