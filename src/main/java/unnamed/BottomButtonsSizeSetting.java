/*
 * Reads and writes the size of the buttons under the product panels for a settings tab, through
 * the owner's session settings; refresh tells the session that settings changed.
 */
package unnamed;

import java.awt.Dimension;

/**
 * Size of the buttons under the product panels.
 */
class BottomButtonsSizeSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    BottomButtonsSizeSetting(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getBottomButtonsSize();
    }

    @Override
    public void setValue(Object p) {
        // A value that is not a Dimension fails this cast; the height and width are stored as two
        // separate settings.
        Dimension v = (Dimension) p;
        owner.context.getSession().getSettings().setBottomButtonsHeight(v.height);
        owner.context.getSession().getSettings().setBottomButtonsWidth(v.width);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
