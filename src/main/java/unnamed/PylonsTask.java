/*
 * Runs a Pylons request through RequestTask on the calling thread and turns its "pylons" array
 * into PylonItem objects. Callers read pylons and error after run; pylons stays null whenever
 * error is set.
 */
package unnamed;

import java.util.logging.Level;

/**
 * Ceny paliw na pylonie.
 */
class PylonsTask implements Runnable {
    private ServiceClient connection;
    private AppLogger logger;

    PylonItem[] pylons = null;
    OperationException error = null;

    PylonsTask(ServiceClient conn, AppLogger a_logger) {
        connection = conn;
        logger = a_logger;
    }

    @Override
    public void run() {
        RequestTask task = new RequestTask(RequestType.Pylons, connection, logger);
        task.run();
        // A request failure is copied over and returned early, leaving pylons null.
        error = task.error;
        if (error != null) return;
        try {
            JsonArray items = task.result.getArray("pylons");
            PylonItem[] list = new PylonItem[items.size()];
            // A non-object element throws ClassCastException, which is not caught.
            for (int i = 0; i < items.size(); i++) list[i] = new PylonItem((JsonObject) items.get(i));
            // Assigned only after every element parsed, so a malformed element leaves pylons null.
            pylons = list;
        } catch (MalformedDataException e) {
            ErrorLog.log(logger, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            error = new OperationException("Błąd przy pobieraniu informacji z serwera", e);
        }
    }
}
