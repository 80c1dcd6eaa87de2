/*
 * Reads and writes the tab shortcut flag in the session settings. Only the PARAGON tab adds it,
 * and refresh notifies the session.
 */
package unnamed;

class TabShortcutSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    TabShortcutSetting(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getTabShortcut();
    }

    @Override
    public void setValue(Object p) {
        // A non-Boolean p throws ClassCastException.
        owner.context.getSession().getSettings().setTabShortcut((Boolean) p);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
