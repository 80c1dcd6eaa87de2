package unnamed;

/**
 * Shares the bottom panel caption setting with BottomPanelCaptionSetting, so two tabs edit one
 * value.
 */
class ReceiptTabBottomPanelCaptionSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    ReceiptTabBottomPanelCaptionSetting(ParamBufferPanel owner) {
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
