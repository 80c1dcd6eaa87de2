/*
 * Reads and writes the print flag in the session settings for a parameter item, and notifies the
 * session on refresh.
 */
package unnamed;

class PrintSetting implements ParamAccessor {

    final ParamBufferBase owner;

    PrintSetting(ParamBufferBase owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getPrint();
    }

    @Override
    public void setValue(Object p) {
        // Casting to Boolean means other types throw ClassCastException.
        owner.context.getSession().getSettings().setPrint((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
