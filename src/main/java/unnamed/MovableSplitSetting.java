/*
 * Reads and writes the movable split flag in the session settings. Only the PARAGON tab adds it,
 * and refresh notifies the session.
 */
package unnamed;

class MovableSplitSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    MovableSplitSetting(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getMovableSplit();
    }

    @Override
    public void setValue(Object p) {
        // The Boolean cast rejects any other type with ClassCastException.
        owner.context.getSession().getSettings().setMovableSplit((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
