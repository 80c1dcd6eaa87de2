/*
 * Reads and writes the scan-extra flag in the session settings for a parameter item, and notifies
 * the session on refresh.
 */
package unnamed;

class ScanExtraSetting implements ParamAccessor {

    final ParamBufferBase owner;

    ScanExtraSetting(ParamBufferBase owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getScanExtra();
    }

    @Override
    public void setValue(Object p) {
        // The argument must be a Boolean, or this cast throws ClassCastException.
        owner.context.getSession().getSettings().setScanExtra((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
