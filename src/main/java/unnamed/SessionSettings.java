/*
 * Holds the workstation's display and receipt options as mutable properties generated by Lombok.
 * Flags and the button count are boxed and start at false and zero, while layout strings start
 * null. Each size is stored as two int fields that have setters only, and a hand-written getter
 * combines them into a new Dimension on every call, so changing a returned Dimension leaves the
 * settings as they were.
 */
package unnamed;

import java.awt.Dimension;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * Ustawienia sesji stanowiska edytowane na zakładkach ustawień. Rozmiary są przechowywane jako
 * szerokość i wysokość, a odczytywane jako {@link Dimension}.
 */
@Getter
@Setter
public class SessionSettings {

    /**
     * Boxed types, so the generated setters accept null.
     */
    private Boolean cashDrawer = false;
    private Boolean extra = false;
    private Boolean client = false;
    private Boolean card = false;
    private Boolean confirm = false;
    private Boolean discount = false;
    private Boolean autoPrint = false;
    private Boolean receiptFooter = false;
    private Boolean receiptHeader = false;
    private Boolean rounding = false;
    private Boolean secondaryFlag = false;
    private Boolean touchMode = false;
    private Boolean clientTabCaption = false;
    private Boolean frozenPanelCaption = false;
    private Boolean movableSplit = false;
    private Boolean print = false;
    private Boolean rightPanelCaption = false;
    private Boolean scan = false;
    private Boolean tabCaption = false;
    private Boolean tabShortcut = false;
    private Boolean touchScreenKeyFlag = false;
    private Boolean bottomPanelCaption = false;
    private Boolean functionKeyCaption = false;
    private Boolean scanExtra = false;

    private Integer buttonCount = 0;
    private LoginDisplayMode loginMode = LoginDisplayMode.NAME_SURNAME;
    /** Przyciski pod panelami towarów. */
    private String bottomButtons = "";

    /**
     * Primitive fields with no initializer, so they stay 0 until set.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Getters for the width and height pairs are suppressed, but Lombok still generates setters
     * such as setRightPanelKeyWidth, so a size is written with two calls and read back through its
     * Dimension getter.
     */
    @Getter(AccessLevel.NONE)
    private int fastSaleKeyWidth, fastSaleKeyHeight;
    @Getter(AccessLevel.NONE)
    private int frozenPanelWidth, frozenPanelHeight;
    @Getter(AccessLevel.NONE)
    private int functionKeyWidth, functionKeyHeight;
    @Getter(AccessLevel.NONE)
    private int specialKeyWidth, specialKeyHeight;
    @Getter(AccessLevel.NONE)
    private int rightPanelKeyWidth, rightPanelKeyHeight;
    @Getter(AccessLevel.NONE)
    private int receiptKeyWidth, receiptKeyHeight;
    @Getter(AccessLevel.NONE)
    private int bottomButtonsWidth, bottomButtonsHeight;

    /**
     * The layout strings have no default and stay null until set.
     */
    private String mainLayout;
    private String headerLayout;
    private String footerLayout;
    private String leftPanel;
    private String rightPanel;
    private String extraLayout;
    private String bottomLayout;

    public Dimension getFastSaleKeySize() {
        return new Dimension(fastSaleKeyWidth, fastSaleKeyHeight);
    }

    public Dimension getFrozenPanelSize() {
        return new Dimension(frozenPanelWidth, frozenPanelHeight);
    }

    public Dimension getFunctionKeySize() {
        return new Dimension(functionKeyWidth, functionKeyHeight);
    }

    public Dimension getSpecialKeySize() {
        return new Dimension(specialKeyWidth, specialKeyHeight);
    }

    /**
     * For example, after setRightPanelKeyWidth(80) and setRightPanelKeyHeight(60) this returns a
     * Dimension 80 wide and 60 high.
     */
    public Dimension getRightPanelKeySize() {
        return new Dimension(rightPanelKeyWidth, rightPanelKeyHeight);
    }

    public Dimension getReceiptKeySize() {
        return new Dimension(receiptKeyWidth, receiptKeyHeight);
    }

    public Dimension getBottomButtonsSize() {
        return new Dimension(bottomButtonsWidth, bottomButtonsHeight);
    }
}
