/*
 * Fetches the nozzle list with a Nozzles RequestTask and parses the nozzles array into NozzleItem
 * objects; the caller reads nozzles or error after the waiter is signalled.
 */
package unnamed;

import java.util.logging.Level;

/**
 * Lista pistoletów dystrybutorów. Zadanie działa we własnym wątku i samo zwalnia oczekującego.
 */
class NozzlesTask implements Runnable {
    private ServiceClient connection;
    private AppLogger logger;
    private Waiter waiter;

    NozzleItem[] nozzles = null;
    OperationException error = null;

    NozzlesTask(ServiceClient conn, AppLogger a_logger, Waiter a_waiter) {
        connection = conn;
        logger = a_logger;
        waiter = a_waiter;
    }

    @Override
    public void run() {
        try {
            RequestTask task = new RequestTask(RequestType.Nozzles, connection, logger);
            task.run();
            error = task.error;
            // A request error leaves nozzles null, and the finally block still signals the waiter.
            if (error != null) return;
            JsonArray items = task.result.getArray("nozzles");
            NozzleItem[] list = new NozzleItem[items.size()];
            for (int i = 0; i < items.size(); i++) list[i] = new NozzleItem((JsonObject) items.get(i));
            // Assigned only after every item parses, so a malformed element leaves nozzles null
            // rather than partly filled.
            nozzles = list;
        } catch (MalformedDataException e) {
            ErrorLog.log(logger, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            error = new OperationException("Błąd przy pobieraniu informacji z serwera", e);
        } finally {
            waiter.signal();
        }
    }
}
