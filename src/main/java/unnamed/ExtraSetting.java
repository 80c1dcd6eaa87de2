/*
 * Reads and writes the extra flag in the session settings, and inherits refresh from
 * OwnedParamAccessor.
 */
package unnamed;

class ExtraSetting extends OwnedParamAccessor {

    ExtraSetting(ParamBufferBase owner) {
        super(owner);
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getExtra();
    }

    @Override
    public void setValue(Object p) throws SettingException {
        // Casting to Boolean means any other type throws ClassCastException.
        owner.context.getSession().getSettings().setExtra((Boolean) p);
    }
}
