/*
 * Edits the size of the function-tab keys. getValue returns the settings' combined size, and
 * setValue splits the given Dimension into a height write and a width write.
 */
package unnamed;

import java.awt.Dimension;

class FunctionKeySizeSetting implements ParamAccessor {

    final ParamBufferPanel owner;

    FunctionKeySizeSetting(ParamBufferPanel owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        return owner.context.getSession().getSettings().getFunctionKeySize();
    }

    @Override
    public void setValue(Object p) {
        // For example, a Dimension of width 120 and height 90 stores 90 as the height and then 120
        // as the width.
        Dimension v = (Dimension) p;
        owner.context.getSession().getSettings().setFunctionKeyHeight(v.height);
        owner.context.getSession().getSettings().setFunctionKeyWidth(v.width);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
