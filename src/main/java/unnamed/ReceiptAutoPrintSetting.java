/*
 * Binds the automatic print flag in the session settings to a parameter item, and notifies the
 * session when refresh is called.
 */
package unnamed;

class ReceiptAutoPrintSetting implements ParamAccessor {

    final ParamBufferBase owner;

    ReceiptAutoPrintSetting(ParamBufferBase owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getAutoPrint();
    }

    @Override
    public void setValue(Object p) throws SettingException {
        // A non-Boolean p throws ClassCastException, and SettingException from the setter
        // propagates to the caller.
        owner.context.getSession().getSettings().setAutoPrint((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
