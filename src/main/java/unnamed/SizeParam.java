package unnamed;

/**
 * Pozycja rozmiaru (szerokość, wysokość); wartość accessora to java.awt.Dimension.
 */
class SizeParam extends ParamItem {

    final int defaultWidth;
    final int defaultHeight;

    SizeParam(String label, int defaultWidth, int defaultHeight, ParamAccessor accessor) {
        super(label, accessor);
        this.defaultWidth = defaultWidth;
        this.defaultHeight = defaultHeight;
    }
}
