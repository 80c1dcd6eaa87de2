/*
 * Reads and writes the discount flag in the session settings for a parameter item, and notifies
 * the session on refresh.
 */
package unnamed;

class DiscountSetting implements ParamAccessor {

    final ParamBufferBase owner;

    DiscountSetting(ParamBufferBase owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getDiscount();
    }

    @Override
    public void setValue(Object p) throws SettingException {
        // A non-Boolean p throws ClassCastException, and SettingException from the setter
        // propagates.
        owner.context.getSession().getSettings().setDiscount((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
