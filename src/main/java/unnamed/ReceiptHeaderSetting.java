/*
 * Reads and writes the receipt header flag in the session settings for a parameter item, and
 * notifies the session on refresh.
 */
package unnamed;

class ReceiptHeaderSetting implements ParamAccessor {

    final ParamBufferBase owner;

    ReceiptHeaderSetting(ParamBufferBase owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getReceiptHeader();
    }

    @Override
    public void setValue(Object p) throws SettingException {
        // A non-Boolean p throws ClassCastException, and SettingException from the setter is not
        // caught here.
        owner.context.getSession().getSettings().setReceiptHeader((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
