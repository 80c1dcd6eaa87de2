/*
 * Reads and writes the client tab caption flag in the session settings. ParamBufferPanel builds
 * this accessor on both the PARAGON and ZAKLADKA_KONTRAHENTA tabs, so both checkboxes edit one
 * value.
 */
package unnamed;

class ClientTabCaptionSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    ClientTabCaptionSetting(ParamBufferPanel owner) {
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
