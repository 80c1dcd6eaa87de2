/*
 * Edits the frozen panel size. getValue returns the combined size from settings, and setValue
 * writes the Dimension's height and width as two separate settings.
 */
package unnamed;

import java.awt.Dimension;

class FrozenPanelSizeSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    FrozenPanelSizeSetting(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getFrozenPanelSize();
    }

    @Override
    public void setValue(Object p) {
        // For example, new Dimension(75, 170) writes height 170 first and then width 75; a
        // non-Dimension argument throws ClassCastException.
        Dimension v = (Dimension) p;
        owner.context.getSession().getSettings().setFrozenPanelHeight(v.height);
        owner.context.getSession().getSettings().setFrozenPanelWidth(v.width);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
