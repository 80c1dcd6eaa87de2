/*
 * Presents the screen height and width, which the session settings store separately, as one
 * Dimension. setValue splits that Dimension back into the two settings.
 */
package unnamed;

import java.awt.Dimension;

class ScreenSizeSetting implements ParamAccessor {

    final ParamBufferBase owner;

    ScreenSizeSetting(ParamBufferBase owner) {
        this.owner = owner;
    }

    @Override
    public Object getValue() {
        int h = owner.context.getSession().getSettings().getScreenHeight();
        int w = owner.context.getSession().getSettings().getScreenWidth();
        // Dimension takes width first, so a stored height of 768 and width of 1024 yield
        // Dimension(1024, 768).
        return new Dimension(w, h);
    }

    @Override
    public void setValue(Object p) {
        Dimension val = (Dimension) p;
        // The height is written first and then the width; a non-Dimension argument throws
        // ClassCastException.
        owner.context.getSession().getSettings().setScreenHeight(val.height);
        owner.context.getSession().getSettings().setScreenWidth(val.width);
    }

    @Override
    public void refresh() {
        owner.context.getSession().notifyChanged();
    }
}
