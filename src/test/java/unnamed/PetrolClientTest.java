/*
 * Exercises PetrolClient end to end against an in-memory ForecourtController on a local TCP port.
 * Each test gets a fresh controller and client on a newly chosen free port. The callback turns
 * every notification into a short text in notices, and the event handler records each event name
 * in events, so a test can check which notifications came along with the replies. Commands go
 * through the client, while the controller's own deliver, setNewPrice and close change the
 * forecourt from outside. After each test the client is closed before the controller.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import stubs.ForecourtController;

/**
 * Every test is cut off after 20 seconds, so a reply that never comes fails that test instead of
 * hanging the run.
 */
@Timeout(value = 20, unit = TimeUnit.SECONDS)
class PetrolClientTest {

    private ForecourtController controller;
    private PetrolClient client;
    /**
     * The callback and handler write these lists while the assertions read them; a
     * CopyOnWriteArrayList lets contains and containsAll iterate while entries are still being
     * added.
     */
    private final List<String> notices = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Settings settings = new Settings();
        settings.set("petrol.port", String.valueOf(freePort()));
        settings.set("petrol.readTimeout", "2000");
        // The controller binds its port in its constructor, so it is already listening before the
        // client's first call.
        controller = new ForecourtController(settings);
        client = new PetrolClient(settings, new AppLogger("test"));
        // Each callback gives a distinct text, e.g. sale A1 reaching FINISHED gives "A1 FINISHED"
        // and the end of fuelling on dispenser 1 gives "finished 1".
        client.setCallback(new Callback() {
            public void onDispenserBooked(int dispenser, boolean booked) { notices.add("dispenser " + dispenser + " " + booked); }
            public void onDispenserFinished(int dispenser) { notices.add("finished " + dispenser); }
            public void onSaleBooked(String saleId, boolean booked) { notices.add("sale " + saleId + " " + booked); }
            public void onSaleFreed(String saleId) { notices.add("freed " + saleId); }
            public void onSaleChanged(SaleItem sale) { notices.add(sale.getId() + " " + sale.getState()); }
            public void onModeChanged(ServiceMode mode) { notices.add("mode " + mode); }
        });
        client.setEventHandler((event, data) -> events.add(event));
    }

    @AfterEach
    void stop() throws Exception {
        client.close();
        controller.close();
    }

    /**
     * Binding port 0 lets the system pick an unused port, which is released again for the
     * controller to bind.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static Decimal dec(String s) {
        return Decimals.of(s);
    }

    /**
     * Looks a sale up by id in the open (false) or fiscalized (true) list. It gives null when the
     * id is absent, which is how a freed sale is shown to have left the open list.
     */
    private SaleItem sale(boolean fiscalized, String id) {
        for (SaleItem s : client.getSales(fiscalized)) if (s.getId().equals(id)) return s;
        return null;
    }

    @Test
    void dispenserCommandsRunASaleFromPresetToFinish() throws Exception {
        // Presets dispenser 1 for a value of 50.00 under sale id A1. In the controller the first
        // nozzle of each dispenser draws PB95 from T1 at 6.49.
        client.setPrice(1, dec("50.00"), "POS1", true, "A1");
        client.authorizeDispenser(1);
        client.pauseDispenser(1);
        assertEquals("PAUSED", sale(false, "A1").getState());
        client.resumeDispenser(1);
        client.finishDispenser(1);
        SaleItem sale = sale(false, "A1");
        assertEquals("FINISHED", sale.getState());
        // The controller rounds 7.7042 half up to two places, giving 7.70.
        assertEquals(0, dec("7.70").compareTo(sale.getQuantity()));   // 50.00 / 6.49
        assertEquals(0, dec("50.00").compareTo(sale.getValue()));
        assertEquals("PB95", sale.getFuel());
        // The controller writes each Sale event on the connection before the reply to the command
        // that caused it, so these checks need no wait after the call.
        assertTrue(notices.containsAll(List.of("A1 FUELLING", "A1 PAUSED", "A1 FINISHED", "finished 1")), notices.toString());
        assertTrue(events.contains("Sale"));

        // With no sale id the controller names the sale itself. Stopping while fuelling leaves
        // dispenser 2 STOPPED.
        client.setDispenserQuantity(2, dec("10"), "POS1", true, null);
        client.authorizeDispenser(2);
        client.stopDispenser(2);
        // A preset needs an IDLE dispenser, so the refusal names STOPPED; releaseAll then turns
        // every STOPPED dispenser back to IDLE.
        OperationException refused = assertThrows(OperationException.class, () -> client.setPrice(2, dec("5"), "POS1", true, null));
        assertTrue(refused.getMessage().contains("STOPPED"), refused.getMessage());
        client.releaseAll();
        client.setDispenserQuantity(2, dec("10"), "POS1", true, "B1");
        client.authorizeDispenser(2);
        client.finishDispenser(2);
        // A preset by quantity gives a value of 10 × 6.49 = 64.90.
        assertEquals(0, dec("64.90").compareTo(sale(false, "B1").getValue()));
        // stopAll stops idle dispensers too, so a preset on dispenser 1 is refused afterwards.
        client.stopAll();
        assertThrows(OperationException.class, () -> client.setPrice(1, dec("5"), "POS1", true, null));
    }

    @Test
    void commandOutOfTurnOrForUnknownDispenserOrSaleIsAnErrorReply() throws Exception {
        // A refusal arrives as an OperationException carrying the controller's error message as it
        // is.
        OperationException e = assertThrows(OperationException.class, () -> client.authorizeDispenser(9));
        assertEquals("Nieznany dystrybutor 9", e.getMessage());
        e = assertThrows(OperationException.class, () -> client.authorizeDispenser(1));
        assertEquals("Brak nastawy dystrybutora 1", e.getMessage());
        // Finishing needs FUELLING, so the message names the current IDLE state.
        e = assertThrows(OperationException.class, () -> client.finishDispenser(1));
        assertTrue(e.getMessage().contains("IDLE"));
        e = assertThrows(OperationException.class, () -> client.freeSale("X"));
        assertEquals("Nieznana sprzedaż X", e.getMessage());
        // A refused command changes nothing and leaves the connection open.
        assertFalse(notices.contains("finished 1"));
        assertTrue(client.isConnected());
    }

    @Test
    void bookingsAndFreeingSales() throws Exception {
        // While POS1 holds dispenser 1, POS2 can neither book it nor preset it, but POS1's own
        // preset passes.
        client.bookDispenser("POS1", 1, true);
        assertThrows(OperationException.class, () -> client.bookDispenser("POS2", 1, true));
        assertThrows(OperationException.class, () -> client.setPrice(1, dec("20"), "POS2", true, null));
        client.setPrice(1, dec("20.00"), "POS1", true, "C1");
        client.authorizeDispenser(1);
        // A sale can be freed only once it is FINISHED or STOPPED.
        assertThrows(OperationException.class, () -> client.freeSale("C1"));
        client.finishDispenser(1);
        // The finished sale keeps POS1 from its preset. POS2 cannot book it until unbookPos
        // releases everything POS1 held, and that includes dispenser 1.
        assertThrows(OperationException.class, () -> client.bookSale("POS2", "C1", true));
        client.unbookPos("POS1");
        client.bookSale("POS2", "C1", true);
        assertEquals("POS2", sale(false, "C1").getPosId());
        client.bookDispenser("POS2", 1, true);
        // Freeing moves the sale from the open to the fiscalized list and clears its POS.
        client.freeSale("C1");
        assertNull(sale(false, "C1"));
        assertEquals("", sale(true, "C1").getPosId());
        assertTrue(notices.containsAll(List.of("dispenser 1 true", "sale C1 true", "freed C1")), notices.toString());
    }

    @Test
    void nozzlesPylonsPriceChangeAndBarcodePrices() throws Exception {
        NozzleItem[] nozzles = client.getNozzles();
        // Two dispensers with two nozzles each give four. Index 1 is dispenser 1's second nozzle,
        // which serves ON from tank T2.
        assertEquals(4, nozzles.length);
        assertEquals("ON", nozzles[1].getFuel());
        assertEquals("T2", nozzles[1].getTankCode());
        // The new price waits on the pylon, and the current 6.79 stays until changePylonPrices.
        // Pylons come sorted by fuel name, so ON is first.
        controller.setNewPrice("ON", new BigDecimal("6.59"));
        PylonItem on = client.getPylons()[0];
        assertEquals(0, dec("6.79").compareTo(on.getPrice()));
        assertEquals(0, dec("6.59").compareTo(on.getNewPrice()));
        client.changePylonPrices();
        assertEquals(0, dec("6.59").compareTo(client.getPylons()[0].getPrice()));
        assertEquals(0, dec("6.59").compareTo(client.getNozzles()[1].getPrice()));

        // In the controller this barcode maps to ON, so for 2 units the value is 2 × 6.59 = 13.18.
        // An unknown barcode gives an empty array, not an error.
        PriceItem[] prices = client.scanBarcode("2000000000101", dec("2"));
        assertEquals(1, prices.length);
        assertEquals("ON", prices[0].getName());
        assertEquals(0, dec("13.18").compareTo(prices[0].getValue()));
        assertEquals(0, client.scanBarcode("123", dec("1")).length);
    }

    @Test
    void tanksTotalizersDeliveriesVolumeTablesAndDensity() throws Exception {
        // The 100 sold from dispenser 1's first nozzle come out of T1, leaving 12000 − 100 = 11900
        // with a totalizer of 100. The delivery raises T2 from 15000 to 20000.
        client.setDispenserQuantity(1, dec("100"), "POS1", true, null);
        client.authorizeDispenser(1);
        client.finishDispenser(1);
        controller.deliver("T2", new BigDecimal("5000"));
        TankInfo[] tanks = client.getTankStates();
        assertEquals(0, dec("11900").compareTo(tanks[0].getVolume()));
        assertEquals(0, dec("20000").compareTo(tanks[1].getVolume()));
        assertEquals(0, dec("100").compareTo(client.getTankTotalizers()[0].getVolume()));
        FuelTankDeliveryInfo[] deliveries = client.getFuelDeliveries();
        assertEquals(1, deliveries.length);
        assertEquals("T2", deliveries[0].getTankCode());
        // The controller's table is linear over 2500 mm of height, so at 1250 mm a 20000 tank
        // holds 10000.
        TankVolumeTable table = client.getTanksVolumeTables()[0];
        assertEquals(0, dec("10000").compareTo(table.getVolumes().get(1250)));

        // The controller stores any density it is sent, so the refusals of 900.1 and 699.9 come
        // from the client, while 900 is accepted. An unknown tank is refused as well. None of
        // these refusals alters the stored 900.
        client.setFuelDensity("T1", dec("900"));
        assertEquals(0, dec("900").compareTo(client.getTankStates()[0].getDensity()));
        assertThrows(OperationException.class, () -> client.setFuelDensity("T1", dec("900.1")));
        assertThrows(OperationException.class, () -> client.setFuelDensity("T1", dec("699.9")));
        assertThrows(OperationException.class, () -> client.setFuelDensity("T9", dec("800")));
        assertEquals(0, dec("900").compareTo(client.getTankStates()[0].getDensity()));
    }

    @Test
    void serviceModeConnectionStateReconnectAndClose() throws Exception {
        // Before any call the client reports NOT_INITIALIZED and has no connection, though the
        // controller starts in MANUAL.
        assertEquals(ServiceMode.NOT_INITIALIZED, client.getMode());
        assertFalse(client.isConnected());
        client.setMode(ServiceMode.AUTOMATIC);
        assertEquals(ServiceMode.AUTOMATIC, client.getMode());
        assertTrue(notices.contains("mode AUTOMATIC"));
        assertTrue(events.contains("Mode"));
        // The controller accepts only MANUAL and AUTOMATIC, and the refusal leaves the connection
        // up.
        OperationException e = assertThrows(OperationException.class, () -> client.setMode(ServiceMode.NOT_INITIALIZED));
        assertTrue(e.getMessage().contains("NOT_INITIALIZED"));
        assertTrue(client.isConnected());
        client.reconnect();
        assertTrue(client.isConnected());
        client.setCallback(null);
        // The controller pushes its current mode whenever a client connects. Without the clear, an
        // earlier "mode MANUAL" would fail the check even though the callback has been removed.
        notices.clear();
        client.setMode(ServiceMode.MANUAL);
        assertFalse(notices.contains("mode MANUAL"));
        client.close();
        assertFalse(client.isConnected());
    }

    @Test
    void withNoControllerListeningCallsFailQuickly() throws Exception {
        // With nothing listening, each call fails at connecting. Three calls must take under 3
        // seconds, less than two 2000 ms read timeouts, so a refused connection does not wait for
        // the timeout.
        controller.close();
        long start = System.nanoTime();
        assertThrows(OperationException.class, () -> client.authorizeDispenser(1));
        assertThrows(OperationException.class, () -> client.getTankStates());
        assertThrows(OperationException.class, () -> client.getNozzles());
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(3));
        assertFalse(client.isConnected());
    }

    @Test
    void controllerThatDoesNotAnswerEndsInNoResponse() throws Exception {
        // A server socket that never accepts still lets the connection complete through its
        // backlog but never replies. The call therefore waits out the 300 ms read timeout, after
        // which the client counts as disconnected. A null logger is accepted.
        try (ServerSocket silent = new ServerSocket(0)) {
            Settings settings = new Settings();
            settings.set("petrol.port", String.valueOf(silent.getLocalPort()));
            settings.set("petrol.readTimeout", "300");
            PetrolClient mute = new PetrolClient(settings, null);
            OperationException e = assertThrows(OperationException.class, () -> mute.stopAll());
            assertEquals(ErrorLog.NO_RESPONSE_MESSAGE, e.getMessage());
            assertFalse(mute.isConnected());
            mute.close();
        }
    }
}
