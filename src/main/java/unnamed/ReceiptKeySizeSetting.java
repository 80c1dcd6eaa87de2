/*
 * Reads and writes the size of the keys under the receipt for a settings tab, through the owner's
 * session settings; refresh tells the session that settings changed.
 */
package unnamed;

import java.awt.Dimension;

/**
 * Size of the keys under the receipt, on the bottom panel tab.
 */
class ReceiptKeySizeSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    ReceiptKeySizeSetting(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getReceiptKeySize();
    }

    @Override
    public void setValue(Object p) {
        // A value that is not a Dimension fails this cast; the height and width are stored as two
        // separate settings.
        Dimension v = (Dimension) p;
        owner.context.getSession().getSettings().setReceiptKeyHeight(v.height);
        owner.context.getSession().getSettings().setReceiptKeyWidth(v.width);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
