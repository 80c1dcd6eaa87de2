/*
 * Reads and writes the cash drawer flag in the session settings, and inherits refresh from
 * OwnedParamAccessor.
 */
package unnamed;

class CashDrawerSetting extends OwnedParamAccessor {

    CashDrawerSetting(ParamBufferBase owner) {
        super(owner);
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getCashDrawer();
    }

    @Override
    public void setValue(Object p) throws SettingException {
        // Any SettingException from the settings setter reaches the caller uncaught.
        owner.context.getSession().getSettings().setCashDrawer((Boolean) p);
    }
}
