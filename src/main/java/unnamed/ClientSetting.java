/*
 * Reads and writes the client flag in the session settings, and takes refresh from
 * OwnedParamAccessor.
 */
package unnamed;

class ClientSetting extends OwnedParamAccessor {

    ClientSetting(ParamBufferBase owner) {
        super(owner);
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getClient();
    }

    @Override
    public void setValue(Object p) throws SettingException {
        // A non-Boolean p throws ClassCastException.
        owner.context.getSession().getSettings().setClient((Boolean) p);
    }

}
