/*
 * Reads and writes the receipt footer flag in the session settings for a parameter item, and
 * notifies the session on refresh.
 */
package unnamed;

class ReceiptFooterSetting implements ParamAccessor {

    final ParamBufferBase owner;

    ReceiptFooterSetting(ParamBufferBase owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getReceiptFooter();
    }

    @Override
    public void setValue(Object p) throws SettingException {
        // The Boolean cast rejects other types, and any SettingException from the setter passes
        // through.
        owner.context.getSession().getSettings().setReceiptFooter((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
