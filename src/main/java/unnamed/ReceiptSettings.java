package unnamed;

/**
 * Układ ekranu paragonu, odczytywany i zapisywany w całości przez ReceiptLayoutSetting.
 */
class ReceiptSettings {

    String mainLayout;
    String headerLayout;
    String footerLayout;
    String leftPanel;
    String rightPanel;
    String extraLayout;
    String bottomLayout;
}
