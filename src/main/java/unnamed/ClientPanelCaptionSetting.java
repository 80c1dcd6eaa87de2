package unnamed;

/**
 * Same setting as ClientTabCaptionSetting, reached from the client tab instead of the
 * receipt tab.
 */
class ClientPanelCaptionSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    ClientPanelCaptionSetting(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getClientTabCaption();
    }

    @Override
    public void setValue(Object p) {
        owner.context.getSession().getSettings().setClientTabCaption((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
