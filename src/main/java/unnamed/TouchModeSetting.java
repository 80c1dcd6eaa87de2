/*
 * Binds the touch mode flag in the session settings to a parameter item, and notifies the session
 * when refresh is called.
 */
package unnamed;

class TouchModeSetting implements ParamAccessor {

    final ParamBufferBase owner;

    TouchModeSetting(ParamBufferBase owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getTouchMode();
    }

    @Override
    public void setValue(Object p) throws SettingException {
        // The Boolean cast rejects other types, and SettingException from the setter propagates.
        owner.context.getSession().getSettings().setTouchMode((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
