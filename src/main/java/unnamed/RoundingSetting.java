/*
 * Binds the rounding flag in the session settings to a parameter item, and notifies the session
 * when refresh is called.
 */
package unnamed;

class RoundingSetting implements ParamAccessor {

    final ParamBufferBase owner;

    RoundingSetting(ParamBufferBase owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getRounding();
    }

    @Override
    public void setValue(Object p) throws SettingException {
        // The Boolean cast rejects other types, and SettingException from the setter propagates.
        owner.context.getSession().getSettings().setRounding((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
