/*
 * Reads and writes the touch-screen key flag in the session settings. On the PARAGON tab, its
 * checkbox is the only one built with true as the second argument.
 */
package unnamed;

class TouchScreenKeyFlagSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    TouchScreenKeyFlagSetting(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getTouchScreenKeyFlag();
    }

    @Override
    public void setValue(Object p) {
        // Casting to Boolean means any other type throws ClassCastException.
        owner.context.getSession().getSettings().setTouchScreenKeyFlag((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
