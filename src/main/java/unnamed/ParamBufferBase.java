/*
 * Base of a settings tab. Subclasses fill items in buildItems, and the add*Params helpers append
 * shared groups. Each item pairs a localized label with an accessor built around this tab. Items
 * appear in the order of the add calls. getVisibleItems returns the items list object itself, so
 * callers see later additions. The constructor only stores collaborators and builds no items.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Zakładka ustawień stanowiska: lista pozycji, które ekran programu POS pokazuje i edytuje przez
 * ich accessory. Pomocnicze metody add*Params dodają wspólne grupy pozycji.
 */
public abstract class ParamBufferBase {

    /**
     * Collaborators from the POS program, kept for subclasses; the accessors receive the tab
     * itself.
     */
    final AppContext context;
    final ParamSource paramSource;
    final ParamStore paramStore;
    final boolean lite;
    final ModelFactory modelFactory;
    final ViewFactory viewFactory;
    final ParamListener listener;
    final ParamTabType tabType;

    /**
     * The add methods only append, so calling one twice adds its items twice.
     */
    final ArrayList<ParamItem> items = new ArrayList<>();

    ParamBufferBase(AppContext context, ParamSource paramSource, ParamStore paramStore, boolean lite,
                    ModelFactory modelFactory, ViewFactory viewFactory, ParamListener listener, ParamTabType tabType) {
        this.context = context;
        this.paramSource = paramSource;
        this.paramStore = paramStore;
        this.lite = lite;
        this.modelFactory = modelFactory;
        this.viewFactory = viewFactory;
        this.listener = listener;
        this.tabType = tabType;
    }

    /**
     * Dopisuje pozycje zakładki do listy items.
     */
    public abstract void buildItems();

    /**
     * Returns the same list held in items, with every item in it.
     */
    ArrayList<ParamItem> getVisibleItems() {
        return items;
    }

    private static String text(String key) {
        // Labels are looked up by key in the shared Localization instance.
        return Localization.getInstance().getString(key);
    }

    void addHeaderParams() {
        // Passes false as the second argument of CheckboxParam; addBaseParams passes marked in the
        // same position.
        items.add(new CheckboxParam(text("TParamBuffor.Czy_drukowac_naglowek_paragonu"), false, new ReceiptHeaderSetting(this)));
    }

    void addFooterParams() {
        items.add(new CheckboxParam(text("TParamBuffor.Czy_drukowac_stopke_paragonu"), false, new ReceiptFooterSetting(this)));
    }

    void addPrintParams() {
        items.add(new CheckboxParam(text("TParamBuffor.Czy_drukowac_paragon"), false, new PrintSetting(this)));
        items.add(new CheckboxParam(text("TParamBuffor.Czy_automatycznie_drukowac_paragon"), false, new ReceiptAutoPrintSetting(this)));
    }

    void addDiscountParams() {
        items.add(new CheckboxParam(text("TParamBuffor.Czy_rabat_na_paragonie"), false, new DiscountSetting(this)));
    }

    void addRoundingParams() {
        items.add(new CheckboxParam(text("TParamBuffor.Czy_zaokraglac_kwote_paragonu"), false, new RoundingSetting(this)));
    }

    /**
     * Podstawowe ustawienia stanowiska; marked trafia do każdej pozycji tak/nie.
     */
    void addBaseParams(boolean marked) {
        // Screen size uses SizeParam with 0, 0. The three plain ParamItem entries below are not
        // CheckboxParam, so marked does not reach them.
        items.add(new SizeParam(text("TParamBuffor.Rozmiar_ekranu_szer_wys"), 0, 0, new ScreenSizeSetting(this)));
        items.add(new CheckboxParam(text("TParamBuffor.Czy_tryb_dotykowy"), marked, new TouchModeSetting(this)));
        items.add(new ParamItem(text("TParamBuffor.Liczba_przyciskow"), new ButtonCountSetting(this)));
        items.add(new ParamItem(text("TParamBuffor.Sposob_wyswietlania_zalogowanego_uzytkownika"), new LoginModeSetting(this)));
        items.add(new ParamItem(text("TParamBuffor.Uklad_ekranu_paragonu"), new ReceiptLayoutSetting(this)));
        items.add(new CheckboxParam(text("TParamBuffor.Czy_otwierac_szuflade"), marked, new CashDrawerSetting(this)));
        items.add(new CheckboxParam(text("TParamBuffor.Czy_platnosc_karta"), marked, new CardSetting(this)));
        items.add(new CheckboxParam(text("TParamBuffor.Czy_wybor_kontrahenta"), marked, new ClientSetting(this)));
        items.add(new CheckboxParam(text("TParamBuffor.Czy_potwierdzac_operacje"), marked, new ConfirmSetting(this)));
        items.add(new CheckboxParam(text("TParamBuffor.Czy_dodatkowe_opcje"), marked, new ExtraSetting(this)));
        items.add(new CheckboxParam(text("TParamBuffor.Czy_skanowanie_kodow"), marked, new ScanSetting(this)));
        items.add(new CheckboxParam(text("TParamBuffor.Czy_dodatkowe_skanowanie"), marked, new ScanExtraSetting(this)));
        items.add(new CheckboxParam(text("TParamBuffor.Czy_flaga_dodatkowa"), marked, new SecondaryFlagSetting(this)));
    }
}
