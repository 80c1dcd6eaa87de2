/*
 * Builds the parameter items for one configuration tab. buildItems switches on the inherited
 * tabType and adds checkbox and size items, each wired to an accessor that reads and writes one
 * session setting through this panel's context. PARAGON gets the most items, part of them from the
 * inherited add...Params helpers. getVisibleItems returns the inherited items only for that tab.
 */
package unnamed;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class ParamBufferPanel extends ParamBufferBase {

    /**
     * Every argument goes unchanged to ParamBufferBase; this class keeps no state of its own.
     */
    public ParamBufferPanel(AppContext context, ParamSource paramSource, ParamStore paramStore, boolean lite,
                            ModelFactory modelFactory, ViewFactory viewFactory, ParamListener listener, ParamTabType tabType) {
        super(context, paramSource, paramStore, lite, modelFactory, viewFactory, listener, tabType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void buildItems() {
        // Items are appended to the inherited items list in the order of the calls below, so
        // moving a call changes their order in the list.
        switch (tabType) {
            case PARAGON:
                addHeaderParams();
                addFooterParams();
                addPrintParams();
                addDiscountParams();
                addRoundingParams();

                // After the helper groups comes a section heading and then the checkboxes. The
                // boolean argument is true only for the touch-screen key flag item and false for
                // every other checkbox in this case.
                items.add(new SectionParam(Localization.getInstance().getString("TParamBuffor.Inne_parametry")));
                items.add(new CheckboxParam(Localization.getInstance().getString("TParamBuffor.Czy_informacja_o_przypisanym_rzeczywistym_klawiszu_na_przycisku_touch-screen"), true, new TouchScreenKeyFlagSetting(this)));
                // ReceiptTabFunctionKeyCaptionSetting edits the same setting as the function-key tab's
                // FunctionKeyCaptionSetting, so both items change one value.
                items.add(new CheckboxParam(Localization.getInstance().getString("TParamBuffor.Czy_opisy_przyciskow_na_zakladce_klawiszy_funkcyjnych_umiescic_pod_ikona"), false, new ReceiptTabFunctionKeyCaptionSetting(this)));
                // RightPanelCaptionSetting also appears on the ZAKLADKA_NUMERYCZNA and
                // PANEL_BOCZNY tabs, so each of these checkboxes edits the same stored value.
                items.add(new CheckboxParam(Localization.getInstance().getString("TParamBuffor.Czy_opisy_przyciskow_na_prawym_panelu_umiescic_pod_ikona"), false, new RightPanelCaptionSetting(this)));
                // ReceiptTabBottomPanelCaptionSetting edits the same setting as BottomPanelCaptionSetting
                // on the bottom panel tab.
                items.add(new CheckboxParam(Localization.getInstance().getString("TParamBuffor.Czy_opisy_przyciskow_na_dolnym_panelu_umiescic_pod_ikona"), false, new ReceiptTabBottomPanelCaptionSetting(this)));
                items.add(new CheckboxParam(Localization.getInstance().getString("TParamBuffor.Czy_opisy_przyciskow_na_zakladce_klienta_umiescic_pod_ikona"), false, new ClientTabCaptionSetting(this)));
                items.add(new CheckboxParam(Localization.getInstance().getString("TParamBuffor.Czy_opisy_zakladek_umiescic_pod_ikona"), false, new TabCaptionSetting(this)));
                items.add(new CheckboxParam(Localization.getInstance().getString("TParamBuffor.Czy_pokazac_skrot_do_zakladki"), false, new TabShortcutSetting(this)));
                items.add(new CheckboxParam(Localization.getInstance().getString("TParamBuffor.Czy_ruchomy_podzial_ekranu_paragonu"), false, new MovableSplitSetting(this)));
                break;
            case PARAGON_SAMOOBSLUGOWY:
                // For this tab, only the base parameter set is added, with false passed to
                // addBaseParams.
                addBaseParams(false);
                break;
            case ZAKLADKA_KONTRAHENTA:
                items.add(new CheckboxParam(Localization.getInstance().getString("TParamBuffor.Czy_opisy_przyciskow_na_zakladce_klienta_umiescic_pod_ikona"), false, new ClientTabCaptionSetting(this)));
                break;
            // ZAKLADKA_NUMERYCZNA falls through to PANEL_BOCZNY, so both tabs get the same two
            // items.
            case ZAKLADKA_NUMERYCZNA:
            case PANEL_BOCZNY:
                items.add(new CheckboxParam(Localization.getInstance().getString("TParamBuffor.Czy_opisy_przyciskow_na_prawym_panelu_umiescic_pod_ikona"), false, new RightPanelCaptionSetting(this)));
                // Here SizeParam receives 75 and 170. ZAKLADKA_FUNKCYJNA,
                // ZAKLADKA_SZYBKIEJ_SPRZEDAZY and ZAKLADKA_SPECJALNA pass 90 and 120, while
                // PANEL_DOLNY and CardPanels_BOTTOM_BUTTONS pass 0 and 0.
                items.add(new SizeParam(Localization.getInstance().getString("TParamBuffor.Rozmiar_klawisza_akcji_paragonu_szer_wys"), 75, 170, new RightPanelKeySizeSetting(this)));
                break;
            case PANEL_BOCZNY_ZAMROZONY:
                items.add(new CheckboxParam(Localization.getInstance().getString("TParamBuffor.Czy_opisy_przyciskow_na_panelu_z_zamr_rachunkami_umiescic_pod_ikona"), false, new FrozenPanelCaptionSetting(this)));
                items.add(new SizeParam(Localization.getInstance().getString("TParamBuffor.Rozmiar_przyciskow_w_panelu_bocznym_zamrozonych"), 75, 170, new FrozenPanelSizeSetting(this)));
                break;
            case PANEL_DOLNY:
                items.add(new CheckboxParam(Localization.getInstance().getString("TParamBuffor.Czy_opisy_przyciskow_na_dolnym_panelu_umiescic_pod_ikona"), false, new BottomPanelCaptionSetting(this)));
                items.add(new SizeParam(Localization.getInstance().getString("TParamBuffor.Rozmiar_klawisza_pod_paragonem_szer_wys"), 0, 0, new ReceiptKeySizeSetting(this)));
                break;
            case ZAKLADKA_FUNKCYJNA:
                items.add(new CheckboxParam(Localization.getInstance().getString("TParamBuffor.Czy_opisy_przyciskow_na_zakladce_klawiszy_funkcyjnych_umiescic_pod_ikona"), false, new FunctionKeyCaptionSetting(this)));
                items.add(new SizeParam(Localization.getInstance().getString("TParamBuffor.Rozmiar_przyciskow_na_zakladce_klawiszy_funkcyjnych"), 90, 120, new FunctionKeySizeSetting(this)));
                break;
            case ZAKLADKA_SZYBKIEJ_SPRZEDAZY:
                items.add(new SizeParam(Localization.getInstance().getString("TParamBuffor.Rozmiar_przycisku_szybkiej_sprzedazy_szer_wys"), 90, 120, new FastSaleKeySizeSetting(this)));
                break;
            case ZAKLADKA_SPECJALNA:
                items.add(new SizeParam(Localization.getInstance().getString("TParamBuffor.Rozmiar_specjalnego_klawisza_szer_wys"), 90, 120, new SpecialKeySizeSetting(this)));
                break;
            case CardPanels_BOTTOM_BUTTONS:
                // Unlike the other items, this one also takes the panel's paramSource and
                // ParamItem.DEFAULT_GROUP, and its label key has a different prefix.
                items.add(new BottomButtonsParam(paramSource, ParamItem.DEFAULT_GROUP, Localization.getInstance().getString("TVESelectBottomButtonsOnCardPanels.Przyciski_pod_panelami_towarow"), new BottomButtonsSetting(this)));
                items.add(new SizeParam(Localization.getInstance().getString("TParamBuffor.Rozmiar_przycisków_pod_panelami_uzytkownika"), 0, 0, new BottomButtonsSizeSetting(this)));
                break;
            // Any other tab type leaves the item list unchanged.
            default:
                break;
        }
    }

    // only the receipt tab shows the inherited items
    @Override
    ArrayList<ParamItem> getVisibleItems() {
        // Other tabs get a new empty list on each call, so a caller that modifies it changes
        // nothing shared.
        if (tabType == ParamTabType.PARAGON)
            return super.getVisibleItems();
        else
            return new ArrayList<>();
    }

}
