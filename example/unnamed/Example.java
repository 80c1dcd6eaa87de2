/*
 * Runs eight independent demonstrations in a fixed order, each building its own settings and
 * objects and printing what it gets back. They cover scanned-code collection, a VAT summary, two
 * terminal sessions, a forecourt exchange, a settings tab, PIN-protected card data and item
 * ordering. No object is passed from one demonstration to another.
 */
package unnamed;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.cardpayment.TTagCryptedBytes;

/**
 * Plays the host POS once for every part, against the stand-ins in stubs/, and prints what came back.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        collectCodes();
        summariseVat();
        payOnPacketTerminal();
        payOnMessageTerminal();
        runForecourt();
        editSettingsTab();
        protectCardData();
        orderItems();
        // Ends the JVM even if a demonstration left non-daemon threads running, which a normal
        // return from main would wait for.
        System.exit(0);
    }

    /**
     * The record components are named getCode and getName so that their accessors are the
     * ProductInfo methods. The remaining methods return fixed values, with a null rate and type.
     */
    record Product(String getCode, String getName) implements ProductInfo {
        public Decimal getPrice() { return Decimals.ONE; }
        public VatRate getRate() { return null; }
        public ProductType getType() { return null; }
        public boolean isEnabled() { return true; }
        public Decimal getAmount() { return Decimals.ONE; }
    }

    static void collectCodes() throws Exception {
        // The lookup function returns exactly one product per scanned code, named after that code.
        DataCollector collector = DataCollectorFactory.create(code -> new ProductInfo[] { new Product(code, "Towar " + code) }, true);
        ItemProcessor oneEach = new ItemProcessor() {
            public Decimal process(String code, ProductInfo product, Decimal amount) { return Decimals.ONE; }
            public void onError(String message) { System.out.println("Błąd: " + message); }
        };
        // Three scans of two distinct codes, with 5901234 appearing twice.
        for (String code : new String[] { "5901234", "5907777", "5901234" }) {
            collector.enqueue(code, oneEach);
        }
        // Polls every 50 ms until the collector holds at least two entries and is no longer busy.
        // There is no time limit, so it keeps waiting if size never reaches 2.
        while (collector.size() < 2 || collector.isBusy()) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        collector.exportAll(new DataExporter() {
            public void exportRow(String code, String product, Decimal quantity) {
                System.out.println("Kolektor: " + code + " " + product + " x " + quantity);
            }
            public void finish() { System.out.println("Kolektor: eksport zakończony"); }
        }, null);
    }

    static void summariseVat() throws Exception {
        VatRateValues vat = new VatRateValues(true, true);
        // The discount of 2.22 is set before any amount is added, and the last line prints the
        // totals after it.
        vat.setDiscount(Decimals.of("2.22"), DiscountMode.DISCOUNT_IN_VALUE_1, Decimals.ZERO);
        vat.addAmount(new VatRate(Decimals.of(23)), Decimals.of("12.34"));
        vat.addAmount(new VatRate(Decimals.of(8)), Decimals.of("5.67"));
        vat.addAmount(new VatRate(Decimals.of(5)), Decimals.of("8.91"));
        for (int i = 0; i < vat.getCount(); i++) {
            VatRateValue rate = vat.getRateAt(i);
            System.out.println("VAT " + rate.getRate() + ": brutto " + rate.getNet() + ", netto " + rate.getBase() + ", podatek " + rate.getTax());
        }
        System.out.println("VAT razem po rabacie 2.22: brutto " + vat.getTotalNet() + ", podatek " + vat.getTotalTax());
    }

    static void payOnPacketTerminal() throws Exception {
        Settings settings = new Settings();
        // A new temporary directory on each run keeps report files apart from those of earlier
        // runs.
        settings.set("cardTerminal.reportDirectory", java.nio.file.Files.createTempDirectory("raporty").toString());
        CardHost sale = new CardHost(CP_Direction.CPD_Sale, "100.00");
        ICardPaymentService service = CardPaymentServiceFactory.create(new stubs.PacketCardTerminal(), settings, sale, null,
                new AppLogger("terminal"), new AppLogger("terminal.raport"), false, "", new PosSettings(), "1.0", "ST1");
        // createTransaction takes the object as screen listener and executePayment takes it as
        // editor, so one CardHost receives both kinds of calls.
        service.createTransaction(sale).executePayment(sale);
        // accepted and transactionNumber hold what the terminal reported through setAcceptance and
        // setTransactionNumber during executePayment.
        System.out.println("Terminal: sprzedaż zaakceptowana " + sale.accepted + ", transakcja " + sale.transactionNumber);
        CardHost report = new CardHost(CP_Direction.CPD_DayReport, "0");
        service.createTransaction(report).executePayment(report);
    }

    static void payOnMessageTerminal() throws Exception {
        Settings settings = new Settings();
        // The pairing key in the settings matches the one the terminal is built with.
        settings.set("messageTerminal.pairingKey", "K3Y-42");
        settings.set("messageTerminal.pollTime", "50");
        stubs.MessageTerminal terminal = new stubs.MessageTerminal("K3Y-42", "tajne", "100.00");
        ICardPaymentService service = new CardPaymentSession(terminal, settings, new AppLogger("terminal2"));
        CardHost pairing = new CardHost(CP_Direction.CPD_Pairing, "0");
        // Pairing runs on the same service before the card is presented and before the sale.
        service.createTransaction(pairing).executePayment(pairing);
        terminal.presentCard(new stubs.MessageTerminal.Card("4111000011111234", "500.00", false, false));
        CardHost sale = new CardHost(CP_Direction.CPD_Sale, "80.00");
        service.createTransaction(sale).executePayment(sale);
        System.out.println("Terminal 2: sparowany " + pairing.accepted + ", sprzedaż zaakceptowana " + sale.accepted + sale.declined);
    }

    static void runForecourt() throws Exception {
        Settings settings = new Settings();
        // Port 0 asks the system for a free port. The socket is closed at the end of the try block
        // so the controller can bind that port.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            settings.set("petrol.port", String.valueOf(free.getLocalPort()));
        }
        stubs.ForecourtController controller = new stubs.ForecourtController(settings);
        PetrolClient client = new PetrolClient(settings, new AppLogger("example"));
        client.setCallback(new Callback() {
            public void onDispenserBooked(int dispenser, boolean booked) { }
            public void onDispenserFinished(int dispenser) { System.out.println("Stacja: dystrybutor " + dispenser + " zakończył"); }
            public void onSaleBooked(String saleId, boolean booked) { }
            public void onSaleFreed(String saleId) { }
            public void onSaleChanged(SaleItem sale) { }
            public void onModeChanged(ServiceMode mode) { }
        });
        client.setPrice(1, Decimals.of("50.00"), "POS1", true, null);
        client.authorizeDispenser(1);
        client.finishDispenser(1);
        for (SaleItem sale : client.getSales(false)) {
            System.out.println("Stacja: sprzedaż " + sale.getFuel() + " " + sale.getQuantity() + " l za " + sale.getValue() + " zł");
        }
        for (TankInfo tank : client.getTankStates()) {
            System.out.println("Stacja: zbiornik " + tank.getCode() + " " + tank.getFuel() + " " + tank.getVolume() + " l");
        }
        // The client is closed before the controller it connects to.
        client.close();
        controller.close();
    }

    static void editSettingsTab() throws Exception {
        AppContext context = new AppContext();
        context.getSession().addChangeListener(e -> System.out.println("Ustawienia: sesja powiadomiona o zmianie"));
        ParamBufferPanel panel = new ParamBufferPanel(context, () -> null, null, false, null, null, null, ParamTabType.ZAKLADKA_FUNKCYJNA);
        panel.buildItems();
        for (ParamItem item : panel.items) {
            System.out.println("Ustawienia: " + item.label + " = " + item.accessor.getValue());
        }
        // Takes the last item's accessor and sets a Dimension on it. The list must not be empty,
        // or get(-1) throws.
        ParamAccessor size = panel.items.get(panel.items.size() - 1).accessor;
        size.setValue(new Dimension(120, 60));
        size.refresh();
        System.out.println("Ustawienia: po zmianie " + size.getValue());
    }

    static void protectCardData() throws Exception {
        TTagCryptedBytes card = new TTagCryptedBytes();
        card.addTag(TTag.createStringANS((byte) 0x5F, (byte) 0x20, "JAN KOWALSKI", Encoding.UTF8));
        // The tag list is encrypted under the PIN 1234 and read back with the same PIN.
        byte[] data = card.toCryptedBytes("1234");
        TTag read = TTagCryptedBytes.createFromCryptedBytes(data, "1234").getTags()[0];
        System.out.println("Karta: odczytano " + read.getValueAsANS(Encoding.UTF8));
        // Decodes with a different PIN; a message is printed only if this throws.
        try {
            TTagCryptedBytes.createFromCryptedBytes(data, "0000");
        } catch (Exception e) {
            System.out.println("Karta: zły PIN: " + e.getMessage());
        }
    }

    record Item(String name, int order) implements SortableItem {
        /**
         * Casts the other item to Item, so comparing with any other SortableItem implementation
         * throws ClassCastException.
         */
        public int compareTo(SortableItem other) { return Integer.compare(order, ((Item) other).order); }
        public boolean isGroup() { return false; }
    }

    @SuppressWarnings("unchecked")
    static void orderItems() {
        // Copied into an ArrayList because List.of returns an unmodifiable list that sort would
        // reject.
        List<Item> items = new ArrayList<>(List.of(new Item("Hot-dog", 3), new Item("Kawa", 1), new Item("Woda", 2)));
        items.sort(new OrderedItemComparator());
        System.out.println("Kolejność: " + items.stream().map(Item::name).toList());
    }
}
