/*
 * Binds the secondary flag in the session settings to a parameter item, and notifies the session
 * when refresh is called.
 */
package unnamed;

class SecondaryFlagSetting implements ParamAccessor {

    final ParamBufferBase owner;

    SecondaryFlagSetting(ParamBufferBase owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getSecondaryFlag();
    }

    @Override
    public void setValue(Object p) throws SettingException {
        // A non-Boolean p throws ClassCastException, and SettingException from the setter passes
        // through uncaught.
        owner.context.getSession().getSettings().setSecondaryFlag((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
