/*
 * Reads and writes the scan flag in the session settings for a parameter item, and notifies the
 * session on refresh.
 */
package unnamed;

class ScanSetting implements ParamAccessor {

    final ParamBufferBase owner;

    ScanSetting(ParamBufferBase owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getScan();
    }

    @Override
    public void setValue(Object p) {
        // Casting to Boolean means other types throw ClassCastException.
        owner.context.getSession().getSettings().setScan((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
