/*
 * Binds the card flag in the session settings to a parameter item, reading and writing it through
 * the owner's context and notifying the session on refresh.
 */
package unnamed;

class CardSetting implements ParamAccessor {

    final ParamBufferBase owner;

    CardSetting(ParamBufferBase owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getCard();
    }

    @Override
    public void setValue(Object p) throws SettingException {
        // A non-Boolean argument throws ClassCastException at this cast.
        owner.context.getSession().getSettings().setCard((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
