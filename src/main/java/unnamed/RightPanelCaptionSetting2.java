package unnamed;

/**
 * Same setting as RightPanelCaptionSetting, reached from the numeric tab and the side
 * panel instead of the receipt tab.
 */
class RightPanelCaptionSetting2 implements ParamAccessor {

    final ParamBufferPanel owner;

    RightPanelCaptionSetting2(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getRightPanelCaption();
    }

    @Override
    public void setValue(Object p) {
        owner.context.getSession().getSettings().setRightPanelCaption((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
