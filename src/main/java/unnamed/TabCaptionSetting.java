/*
 * Reads and writes the tab caption flag in the session settings. Only the PARAGON tab adds it, and
 * refresh notifies the session.
 */
package unnamed;

class TabCaptionSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    TabCaptionSetting(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getTabCaption();
    }

    @Override
    public void setValue(Object p) {
        // The Boolean cast rejects other types with ClassCastException.
        owner.context.getSession().getSettings().setTabCaption((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
