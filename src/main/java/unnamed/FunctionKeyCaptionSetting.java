package unnamed;

/**
 * Shares its setting with ReceiptTabFunctionKeyCaptionSetting, so the receipt and function-key tabs edit
 * the same value.
 */
class FunctionKeyCaptionSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    FunctionKeyCaptionSetting(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getFunctionKeyCaption();
    }

    @Override
    public void setValue(Object p) {
        owner.context.getSession().getSettings().setFunctionKeyCaption((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
