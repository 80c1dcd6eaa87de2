/*
 * Reads and writes the function-key caption flag in the session settings for a checkbox on the
 * PARAGON tab, and notifies the session on refresh.
 */
package unnamed;

class ReceiptTabFunctionKeyCaptionSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    ReceiptTabFunctionKeyCaptionSetting(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getFunctionKeyCaption();
    }

    @Override
    public void setValue(Object p) {
        // Casting to Boolean means any other type throws ClassCastException.
        owner.context.getSession().getSettings().setFunctionKeyCaption((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
