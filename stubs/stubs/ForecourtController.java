/*
 * Stand-in for the forecourt controller (the station's dispenser and tank controller) that
 * unnamed.PetrolClient talks to. A TCP server on 127.0.0.1 at the port of the setting "petrol.port":
 * one JSON request per line ({"Method": ..., "Params": {...}}), one JSON reply per line
 * ({"Success": true, "Return": {...}} or {"Success": false, "Error": {"Message": ...}}), and events
 * ({"Event": "Sale"|"Mode", "Data": {...}}) pushed to every connected client. Its forecourt lives in
 * memory: two dispensers with a PB95 and an ON nozzle each, two tanks, pylon prices and fuel barcodes.
 */
package stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Settings;

/**
 * Every request is handled while holding this object's monitor, so requests from all connected
 * clients, as well as deliver and setNewPrice, run one at a time against the shared maps. A
 * dispenser goes from IDLE to FUELLING on AuthorizeDispenser, which needs an earlier SetDispenser
 * preset and creates the sale on the dispenser's first nozzle. It moves between FUELLING and
 * PAUSED, and returns to IDLE on FinishDispenser, which charges the preset value or quantity to
 * that nozzle's tank. StopDispenser or StopAll leave it STOPPED until ReleaseAll. A
 * RuntimeException thrown while handling a request becomes a failure reply carrying its message.
 */
public class ForecourtController implements Closeable {

    private static final int TANK_HEIGHT_MM = 2500;

    private static class Tank {
        String fuel;
        BigDecimal capacity, volume, density, totalizer = BigDecimal.ZERO;
    }

    private static class Dispenser {
        final Map<Integer, String> nozzleTanks = new TreeMap<>();
        String state = "IDLE";
        String bookedBy = "";
        BigDecimal presetValue, presetQuantity;
        String presetPos, presetSale;
        Sale sale;
    }

    private static class Sale {
        String id, fuel, state, posId;
        int dispenser, nozzle;
        BigDecimal price, quantity = BigDecimal.ZERO, value = BigDecimal.ZERO;
        boolean fiscalized;
    }

    private final ServerSocket server;
    private final Thread acceptor;
    private final List<PrintWriter> clients = new CopyOnWriteArrayList<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private final Map<String, Tank> tanks = new TreeMap<>();
    private final Map<Integer, Dispenser> dispensers = new TreeMap<>();
    private final Map<String, BigDecimal[]> pylons = new TreeMap<>();
    private final Map<String, String> barcodes = new TreeMap<>();
    private final Map<String, Sale> sales = new LinkedHashMap<>();
    private final JSONArray deliveries = new JSONArray();
    private String mode = "MANUAL";
    private int saleCount;

    public ForecourtController(Settings settings) throws IOException {
        tank("T1", "PB95", 20000, 12000, 745);
        tank("T2", "ON", 20000, 15000, 835);
        pylons.put("PB95", new BigDecimal[] {new BigDecimal("6.49"), new BigDecimal("6.49")});
        pylons.put("ON", new BigDecimal[] {new BigDecimal("6.79"), new BigDecimal("6.79")});
        barcodes.put("2000000000095", "PB95");
        barcodes.put("2000000000101", "ON");
        for (int d = 1; d <= 2; d++) {
            Dispenser dispenser = new Dispenser();
            dispenser.nozzleTanks.put(1, "T1");
            dispenser.nozzleTanks.put(2, "T2");
            dispensers.put(d, dispenser);
        }
        server = new ServerSocket(settings.getInt("petrol.port", 5050), 50, InetAddress.getLoopbackAddress());
        acceptor = new Thread(this::accept, "ForecourtController");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** A tanker's delivery: the tank's volume grows and the delivery is listed. */
    public synchronized void deliver(String tankCode, BigDecimal volume) {
        Tank tank = tanks.get(tankCode);
        tank.volume = tank.volume.add(volume);
        deliveries.put(new JSONObject().put("number", deliveries.length() + 1).put("fuelTankCode", tankCode).put("volume", volume));
    }

    /** A new price from the back office, waiting on the pylon until the price change. */
    public synchronized void setNewPrice(String fuel, BigDecimal price) {
        pylons.get(fuel)[1] = price;
    }

    @Override
    public void close() throws IOException {
        server.close();
        try {
            acceptor.join(); // the port is freed only when accept() has returned
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Socket s : sockets) s.close();
    }

    private void tank(String code, String fuel, int capacity, int volume, int density) {
        Tank tank = new Tank();
        tank.fuel = fuel;
        tank.capacity = BigDecimal.valueOf(capacity);
        tank.volume = BigDecimal.valueOf(volume);
        tank.density = BigDecimal.valueOf(density);
        tanks.put(code, tank);
    }

    private void accept() {
        try {
            while (true) {
                Socket s = server.accept();
                sockets.add(s);
                Thread t = new Thread(() -> serve(s), "ForecourtController.client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // server closed
        }
    }

    private void serve(Socket s) {
        PrintWriter client = null;
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            client = out;
            synchronized (this) {
                clients.add(out);
                push(out, "Mode", new JSONObject().put("mode", mode));
            }
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject reply;
                synchronized (this) {
                    try {
                        JSONObject request = new JSONObject(line);
                        JSONObject result = handle(request.getString("Method"), request.optJSONObject("Params", new JSONObject()));
                        reply = new JSONObject().put("Success", true).put("Return", result);
                    } catch (RuntimeException e) {
                        reply = new JSONObject().put("Success", false).put("Error", new JSONObject().put("Message", String.valueOf(e.getMessage())));
                    }
                    synchronized (out) {
                        out.println(reply);
                    }
                }
            }
        } catch (IOException e) {
            // client gone
        } finally {
            clients.remove(client);
        }
    }

    private void push(PrintWriter out, String event, JSONObject data) {
        synchronized (out) {
            out.println(new JSONObject().put("Event", event).put("Data", data));
        }
    }

    private void pushSale(Sale sale) {
        for (PrintWriter out : clients) push(out, "Sale", json(sale));
    }

    private JSONObject handle(String method, JSONObject p) {
        JSONObject r = new JSONObject();
        switch (method) {
            case "Tanks": {
                JSONArray list = new JSONArray();
                tanks.forEach((code, t) -> list.put(new JSONObject().put("fuelTankCode", code).put("fuel", t.fuel)
                        .put("capacity", t.capacity).put("volume", t.volume).put("density", t.density)));
                return r.put("tanks", list);
            }
            case "FuelTanksTotalizer": {
                JSONArray list = new JSONArray();
                tanks.forEach((code, t) -> list.put(new JSONObject().put("fuelTankCode", code).put("volume", t.totalizer)));
                return r.put("tanksTotalizer", list);
            }
            case "FuelTankDeliveries":
                return r.put("tankDelivery", deliveries);
            case "TanksVolumeTables": {
                JSONArray list = new JSONArray();
                tanks.forEach((code, t) -> {
                    JSONArray rows = new JSONArray();
                    for (int h = 0; h <= TANK_HEIGHT_MM; h += TANK_HEIGHT_MM / 10) {
                        rows.put(new JSONObject().put("height", h).put("volume", t.capacity.multiply(BigDecimal.valueOf(h))
                                .divide(BigDecimal.valueOf(TANK_HEIGHT_MM), 1, RoundingMode.HALF_UP)));
                    }
                    list.put(new JSONObject().put("fuelTankCode", code).put("rows", rows));
                });
                return r.put("table", list);
            }
            case "DensityOfFuelInTank":
                tank(p.getString("fuelTankCode")).density = p.getBigDecimal("density");
                return r;
            case "SetMode":
                if (!p.getString("mode").equals("MANUAL") && !p.getString("mode").equals("AUTOMATIC")) {
                    throw new IllegalArgumentException("Nieznany tryb pracy " + p.getString("mode"));
                }
                mode = p.getString("mode");
                for (PrintWriter out : clients) push(out, "Mode", new JSONObject().put("mode", mode));
                return r;
            case "BookDispenser": {
                Dispenser d = dispenser(p);
                String pos = p.getString("posid");
                if (!d.bookedBy.isEmpty() && !d.bookedBy.equals(pos)) {
                    throw new IllegalStateException("Dystrybutor " + p.getInt("dispencerNumber") + " zarezerwowany przez stanowisko " + d.bookedBy);
                }
                d.bookedBy = p.getBoolean("decisionBook") ? pos : "";
                return r;
            }
            case "BoookSale": {
                Sale s = sale(p);
                String pos = p.getString("posid");
                if (!s.posId.isEmpty() && !s.posId.equals(pos)) {
                    throw new IllegalStateException("Sprzedaż " + s.id + " zarezerwowana przez stanowisko " + s.posId);
                }
                s.posId = p.getBoolean("decisionBook") ? pos : "";
                pushSale(s);
                return r;
            }
            case "FreeSale": {
                Sale s = sale(p);
                if (!s.state.equals("FINISHED") && !s.state.equals("STOPPED")) {
                    throw new IllegalStateException("Sprzedaż " + s.id + " w toku");
                }
                s.fiscalized = true;
                s.posId = "";
                pushSale(s);
                return r;
            }
            case "UnbookAll": {
                String pos = p.getString("posid");
                for (Dispenser d : dispensers.values()) if (d.bookedBy.equals(pos)) d.bookedBy = "";
                for (Sale s : sales.values()) {
                    if (s.posId.equals(pos)) {
                        s.posId = "";
                        pushSale(s);
                    }
                }
                return r;
            }
            case "SetDispenser": {
                Dispenser d = dispenser(p);
                String pos = p.optString("posid", "");
                if (!d.state.equals("IDLE")) throw new IllegalStateException("Dystrybutor " + p.getInt("dispencerNumber") + " jest zajęty (" + d.state + ")");
                if (!d.bookedBy.isEmpty() && !d.bookedBy.equals(pos)) {
                    throw new IllegalStateException("Dystrybutor " + p.getInt("dispencerNumber") + " zarezerwowany przez stanowisko " + d.bookedBy);
                }
                d.presetValue = p.has("value") ? p.getBigDecimal("value") : null;
                d.presetQuantity = p.has("quantity") ? p.getBigDecimal("quantity") : null;
                d.presetPos = pos;
                d.presetSale = p.optString("saleid", null);
                return r;
            }
            case "AuthorizeDispenser": {
                Dispenser d = dispenser(p);
                expect(p, d, "IDLE");
                if (d.presetValue == null && d.presetQuantity == null) {
                    throw new IllegalStateException("Brak nastawy dystrybutora " + p.getInt("dispencerNumber"));
                }
                Sale s = new Sale();
                s.id = d.presetSale != null ? d.presetSale : "S" + (++saleCount);
                s.dispenser = p.getInt("dispencerNumber");
                s.nozzle = d.nozzleTanks.keySet().iterator().next();
                s.fuel = tanks.get(d.nozzleTanks.get(s.nozzle)).fuel;
                s.price = pylons.get(s.fuel)[0];
                s.posId = d.presetPos;
                sales.put(s.id, s);
                d.sale = s;
                change(d, "FUELLING");
                return r;
            }
            case "PauseDispenser":
                change(expect(p, dispenser(p), "FUELLING"), "PAUSED");
                return r;
            case "ResumeDispenser":
                change(expect(p, dispenser(p), "PAUSED"), "FUELLING");
                return r;
            case "FinishDispenser": {
                Dispenser d = expect(p, dispenser(p), "FUELLING");
                Sale s = d.sale;
                if (d.presetValue != null) {
                    s.value = d.presetValue;
                    s.quantity = d.presetValue.divide(s.price, 2, RoundingMode.HALF_UP);
                } else {
                    s.quantity = d.presetQuantity;
                    s.value = d.presetQuantity.multiply(s.price).setScale(2, RoundingMode.HALF_UP);
                }
                Tank t = tanks.get(d.nozzleTanks.get(s.nozzle));
                t.volume = t.volume.subtract(s.quantity);
                t.totalizer = t.totalizer.add(s.quantity);
                s.state = "FINISHED";
                d.state = "IDLE";
                d.sale = null;
                d.presetValue = d.presetQuantity = null;
                pushSale(s);
                return r;
            }
            case "StopDispenser":
                stop(dispenser(p));
                return r;
            case "StopAll":
                dispensers.values().forEach(this::stop);
                return r;
            case "ReleaseAll":
                for (Dispenser d : dispensers.values()) if (d.state.equals("STOPPED")) d.state = "IDLE";
                return r;
            case "PylonPriceChange":
                pylons.values().forEach(prices -> prices[0] = prices[1]);
                return r;
            case "Pylons": {
                JSONArray list = new JSONArray();
                pylons.forEach((fuel, prices) -> list.put(new JSONObject().put("fuel", fuel).put("price", prices[0]).put("newPrice", prices[1])));
                return r.put("pylons", list);
            }
            case "Nozzles": {
                JSONArray list = new JSONArray();
                dispensers.forEach((number, d) -> d.nozzleTanks.forEach((nozzle, tank) -> list.put(new JSONObject()
                        .put("dispenser", number).put("nozzle", nozzle).put("fuelTankCode", tank)
                        .put("fuel", tanks.get(tank).fuel).put("price", pylons.get(tanks.get(tank).fuel)[0]))));
                return r.put("nozzles", list);
            }
            case "Sales": {
                JSONArray list = new JSONArray();
                for (Sale s : sales.values()) if (s.fiscalized == p.getBoolean("fiscalized")) list.put(json(s));
                return r.put("sales", list);
            }
            case "Barcode": {
                JSONArray list = new JSONArray();
                String fuel = barcodes.get(p.getString("barcode"));
                if (fuel != null) {
                    BigDecimal price = pylons.get(fuel)[0];
                    BigDecimal quantity = p.has("sold") ? p.getBigDecimal("sold") : BigDecimal.ONE;
                    list.put(new JSONObject().put("barcode", p.getString("barcode")).put("name", fuel).put("price", price)
                            .put("quantity", quantity).put("value", price.multiply(quantity).setScale(2, RoundingMode.HALF_UP)));
                }
                return r.put("prices", list);
            }
            default:
                throw new IllegalArgumentException("Nieznane żądanie " + method);
        }
    }

    private Tank tank(String code) {
        Tank t = tanks.get(code);
        if (t == null) throw new IllegalArgumentException("Nieznany zbiornik " + code);
        return t;
    }

    private Dispenser dispenser(JSONObject p) {
        Dispenser d = dispensers.get(p.getInt("dispencerNumber"));
        if (d == null) throw new IllegalArgumentException("Nieznany dystrybutor " + p.getInt("dispencerNumber"));
        return d;
    }

    private Sale sale(JSONObject p) {
        Sale s = sales.get(p.getString("saleid"));
        if (s == null) throw new IllegalArgumentException("Nieznana sprzedaż " + p.getString("saleid"));
        return s;
    }

    private Dispenser expect(JSONObject p, Dispenser d, String state) {
        if (!d.state.equals(state)) {
            throw new IllegalStateException("Polecenie niedozwolone: dystrybutor " + p.getInt("dispencerNumber") + " w stanie " + d.state);
        }
        return d;
    }

    private void change(Dispenser d, String state) {
        d.state = state;
        d.sale.state = state;
        pushSale(d.sale);
    }

    private void stop(Dispenser d) {
        if (d.sale != null) {
            change(d, "STOPPED");
            d.sale = null;
            d.presetValue = d.presetQuantity = null;
        }
        d.state = "STOPPED";
    }

    private JSONObject json(Sale s) {
        return new JSONObject().put("id", s.id).put("dispenser", s.dispenser).put("nozzle", s.nozzle).put("fuel", s.fuel)
                .put("price", s.price).put("quantity", s.quantity).put("value", s.value).put("state", s.state)
                .put("posid", s.posId).put("fiscalized", s.fiscalized);
    }
}
