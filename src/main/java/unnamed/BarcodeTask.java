/*
 * The caller sets barcode and, optionally, price, runs the task, then reads either result or
 * error. run performs a Barcode request through RequestTask in the current thread and copies its
 * error. On success it turns each element of the reply's prices array into a PriceItem; a
 * malformed reply is logged and stored as error instead.
 */
package unnamed;

import java.util.logging.Level;

/**
 * Ceny towarów o podanym kodzie kreskowym, dla sprzedanej ilości.
 */
class BarcodeTask implements Runnable {
    private ServiceClient connection;
    private AppLogger logger;

    String barcode;
    Decimal price;
    PriceItem[] result = null;
    OperationException error = null;

    BarcodeTask(ServiceClient conn, AppLogger a_logger) {
        connection = conn;
        logger = a_logger;
    }

    @Override
    public void run() {
        RequestTask task = new RequestTask(RequestType.Barcode, connection, logger);
        RequestObject request = new RequestObject();
        request.put("barcode", barcode);
        // The sold value is sent only when a price was given.
        if (price != null) request.put("sold", price.toNumber());
        task.params = request;
        task.run();
        error = task.error;
        if (error != null) return;
        try {
            JsonArray items = task.result.getArray("prices");
            PriceItem[] prices = new PriceItem[items.size()];
            for (int i = 0; i < items.size(); i++) prices[i] = new PriceItem((JsonObject) items.get(i));
            result = prices;
        } catch (MalformedDataException e) {
            ErrorLog.log(logger, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            error = new OperationException("Błąd przy pobieraniu informacji z serwera", e);
        }
    }
}
