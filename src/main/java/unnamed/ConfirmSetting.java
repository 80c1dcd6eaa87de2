/*
 * Binds the confirm flag in the session settings to a parameter item, and notifies the session
 * when refresh is called.
 */
package unnamed;

class ConfirmSetting implements ParamAccessor {

    final ParamBufferBase owner;

    ConfirmSetting(ParamBufferBase owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getConfirm();
    }

    @Override
    public void setValue(Object p) throws SettingException {
        // The cast needs a Boolean, and any SettingException from the setter passes through
        // uncaught.
        owner.context.getSession().getSettings().setConfirm((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
