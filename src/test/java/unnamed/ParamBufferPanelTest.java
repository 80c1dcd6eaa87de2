/*
 * Checks how ParamBufferPanel builds its setting items for each tab type, and how editing an
 * item's accessor writes to the session settings of the one shared AppContext. Every panel is made
 * through the panel helper, which passes nulls for the unused collaborators and calls buildItems
 * before the items are read. Accessors found on one panel read values written through another, and
 * a session change listener counts each refresh.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(10)
class ParamBufferPanelTest {

    private final AppContext context = new AppContext();
    /**
     * Source that always returns null. Only its identity matters: the bottom-buttons item must
     * hold this same instance.
     */
    private final ParamSource source = () -> null;

    private ParamBufferPanel panel(ParamTabType type) {
        ParamBufferPanel p = new ParamBufferPanel(context, source, null, false, null, null, null, type);
        // The items list is only filled by buildItems, so every test builds its panels here.
        p.buildItems();
        return p;
    }

    private static ParamAccessor accessor(ParamBufferPanel p, Class<?> type) {
        // Picks the first item whose accessor is of the given class; orElseThrow fails the test
        // when the tab has none.
        return p.items.stream().map(i -> i.accessor).filter(type::isInstance).findFirst().orElseThrow();
    }

    @Test
    void eachTabTypeBuildsItsItemsInOrder() {
        for (ParamTabType type : ParamTabType.values()) {
            ParamBufferPanel p = panel(type);
            assertFalse(p.items.isEmpty(), type.name());
            p.items.forEach(i -> assertFalse(i.label.isEmpty()));
        }

        List<ParamItem> receipt = panel(ParamTabType.PARAGON).items;
        // The receipt tab has 15 items, with setting accessors first and a section at index 6. Two
        // checkboxes follow, one checked and one unchecked, and the movable split setting comes
        // last at index 14.
        assertEquals(15, receipt.size());
        assertInstanceOf(ReceiptHeaderSetting.class, receipt.get(0).accessor);
        assertInstanceOf(RoundingSetting.class, receipt.get(5).accessor);
        assertInstanceOf(SectionParam.class, receipt.get(6));
        assertEquals("Inne parametry", receipt.get(6).label);
        assertTrue(((CheckboxParam) receipt.get(7)).marked);
        assertFalse(((CheckboxParam) receipt.get(8)).marked);
        assertInstanceOf(MovableSplitSetting.class, receipt.get(14).accessor);

        List<ParamItem> side = panel(ParamTabType.PANEL_BOCZNY).items;
        assertEquals(2, side.size());
        assertInstanceOf(RightPanelCaptionSetting.class, side.get(0).accessor);
        SizeParam size = (SizeParam) side.get(1);
        assertEquals(List.of(75, 170), List.of(size.defaultWidth, size.defaultHeight));

        BottomButtonsParam buttons = (BottomButtonsParam) panel(ParamTabType.CardPanels_BOTTOM_BUTTONS).items.get(0);
        assertSame(source, buttons.paramSource);
        assertEquals(ParamItem.DEFAULT_GROUP, buttons.group);
    }

    @Test
    void editingWritesTheSessionSettingAndNotifiesTheSession() throws SettingException {
        AtomicInteger changes = new AtomicInteger();
        context.getSession().addChangeListener(e -> changes.incrementAndGet());

        ParamBufferPanel bottom = panel(ParamTabType.PANEL_DOLNY);
        ParamBufferPanel receipt = panel(ParamTabType.PARAGON);
        ParamAccessor caption = bottom.items.get(0).accessor;
        // setValue followed by refresh fires exactly one session change. The receipt tab's own
        // accessor for the same caption then reads true.
        caption.setValue(true);
        caption.refresh();
        assertEquals(1, changes.get());
        assertEquals(true, accessor(receipt, ReceiptTabBottomPanelCaptionSetting.class).getValue());

        ParamAccessor keySize = bottom.items.get(1).accessor;
        keySize.setValue(new Dimension(80, 40));
        assertEquals(new Dimension(80, 40), keySize.getValue());
        // The key size accessor casts its value to Dimension, so a Boolean fails with
        // ClassCastException.
        assertThrows(ClassCastException.class, () -> keySize.setValue(true));

        ParamBufferPanel base = panel(ParamTabType.PARAGON_SAMOOBSLUGOWY);
        ParamAccessor drawer = accessor(base, CashDrawerSetting.class);
        drawer.setValue(true);
        drawer.refresh();
        assertEquals(2, changes.get());
        assertEquals(true, context.getSession().getSettings().getCashDrawer());

        ParamAccessor layout = accessor(base, ReceiptLayoutSetting.class);
        // getValue returns a separate object, so changing its footer shows up only after that
        // object is passed to setValue.
        ReceiptSettings rs = (ReceiptSettings) layout.getValue();
        rs.footerLayout = "stopka";
        assertNull(((ReceiptSettings) layout.getValue()).footerLayout);
        layout.setValue(rs);
        assertEquals("stopka", ((ReceiptSettings) layout.getValue()).footerLayout);
    }

    @Test
    void onlyTheReceiptTabShowsItsItems() {
        ParamBufferPanel receipt = panel(ParamTabType.PARAGON);
        // Only PARAGON shows its items; the side panel shows none although it holds two.
        assertEquals(receipt.items, receipt.getVisibleItems());
        ParamBufferPanel side = panel(ParamTabType.PANEL_BOCZNY);
        assertEquals(new ArrayList<ParamItem>(), side.getVisibleItems());
        assertEquals(2, side.items.size());
    }

    @Test
    void loginModeMapsIndicesAndDefaultsToNameSurname() throws SettingException {
        ParamAccessor mode = accessor(panel(ParamTabType.PARAGON_SAMOOBSLUGOWY), LoginModeSetting.class);
        // Index 1 maps to LOGIN. An index outside the known ones, such as 7, falls back to
        // NAME_SURNAME.
        mode.setValue(1);
        assertEquals(LoginDisplayMode.LOGIN, context.getSession().getSettings().getLoginMode());
        assertEquals(1, mode.getValue());
        mode.setValue(0);
        assertEquals(0, mode.getValue());
        mode.setValue(1);
        mode.setValue(7);
        assertEquals(LoginDisplayMode.NAME_SURNAME, context.getSession().getSettings().getLoginMode());
    }
}
