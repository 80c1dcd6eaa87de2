/*
 * Exposes the session's button count as a parameter value: getValue reads it from the session
 * settings, setValue writes it back, and refresh notifies the session.
 */
package unnamed;

class ButtonCountSetting implements ParamAccessor {

    final ParamBufferBase owner;

    ButtonCountSetting(ParamBufferBase owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getButtonCount();
    }

    @Override
    public void setValue(Object p) {
        // The cast requires an Integer; any other type throws ClassCastException.
        owner.context.getSession().getSettings().setButtonCount((Integer) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
