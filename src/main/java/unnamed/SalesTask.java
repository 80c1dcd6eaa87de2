/*
 * Runs a Sales request through RequestTask with the fiscalized flag and turns the reply's sales
 * array into SaleItem objects. Callers read the outcome from the sales and error fields once run()
 * returns. On completion exactly one of them is non-null: error when the request fails or an
 * element cannot be read, otherwise sales.
 */
package unnamed;

import java.util.logging.Level;

/**
 * Lista sprzedaży: zafiskalizowanych albo czekających na fiskalizację.
 */
class SalesTask implements Runnable {
    private ServiceClient connection;
    private AppLogger logger;
    private boolean fiscalized;

    SaleItem[] sales = null;
    OperationException error = null;

    SalesTask(boolean a_fiscalized, ServiceClient conn, AppLogger a_logger) {
        fiscalized = a_fiscalized;
        connection = conn;
        logger = a_logger;
    }

    @Override
    public void run() {
        RequestTask task = new RequestTask(RequestType.Sales, connection, logger);
        RequestObject request = new RequestObject();
        request.put("fiscalized", fiscalized);
        task.params = request;
        task.run();
        error = task.error;
        if (error != null) return;
        try {
            JsonArray items = task.result.getArray("sales");
            SaleItem[] list = new SaleItem[items.size()];
            for (int i = 0; i < items.size(); i++) list[i] = new SaleItem((JsonObject) items.get(i));
            // The array is stored only after every element has been read, so a failure midway
            // leaves sales null.
            sales = list;
        } catch (MalformedDataException e) {
            ErrorLog.log(logger, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            error = new OperationException("Błąd przy pobieraniu informacji z serwera", e);
        }
    }
}
