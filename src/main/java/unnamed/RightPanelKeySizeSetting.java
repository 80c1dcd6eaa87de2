/*
 * Bridges a settings-panel item to the session's right-panel key size: the value is read from and
 * written to the session settings, and refresh notifies the session's change listeners.
 */
package unnamed;

import java.awt.Dimension;

/**
 * Size of the receipt action keys on the numeric tab and the side panel.
 */
class RightPanelKeySizeSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    RightPanelKeySizeSetting(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getRightPanelKeySize();
    }

    @Override
    public void setValue(Object p) {
        // A value that is not a Dimension throws ClassCastException here.
        Dimension v = (Dimension) p;
        owner.context.getSession().getSettings().setRightPanelKeyHeight(v.height);
        owner.context.getSession().getSettings().setRightPanelKeyWidth(v.width);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
