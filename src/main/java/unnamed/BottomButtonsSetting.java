package unnamed;

/**
 * Buttons under the product panels. Values must be String, or the cast fails.
 */
class BottomButtonsSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    BottomButtonsSetting(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getBottomButtons();
    }

    @Override
    public void setValue(Object p) {
        owner.context.getSession().getSettings().setBottomButtons((String) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
