/*
 * Edits the special key size. getValue returns the settings' combined size, and setValue splits
 * the given Dimension into a height write and a width write.
 */
package unnamed;

import java.awt.Dimension;

class SpecialKeySizeSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    SpecialKeySizeSetting(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getSpecialKeySize();
    }

    @Override
    public void setValue(Object p) {
        Dimension v = (Dimension) p;
        // For example, new Dimension(90, 120) stores height 120 and then width 90, because
        // Dimension takes width first.
        owner.context.getSession().getSettings().setSpecialKeyHeight(v.height);
        owner.context.getSession().getSettings().setSpecialKeyWidth(v.width);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
