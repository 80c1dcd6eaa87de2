/*
 * Sends a SetDispenser request built from the package-visible fields, which callers fill before
 * run(). The only result is the error field, copied from the inner RequestTask.
 */
package unnamed;

/**
 * Nastawa dystrybutora: kwota (byValue) albo ilość paliwa, dla stanowiska i sprzedaży.
 */
class SetDispenserTask implements Runnable {
    private ServiceClient connection;
    private AppLogger logger;

    int dispenser;
    boolean byValue;
    Decimal amount;
    String posId;
    String saleId;
    OperationException error = null;

    SetDispenserTask(ServiceClient conn, AppLogger a_logger) {
        connection = conn;
        logger = a_logger;
    }

    @Override
    public void run() {
        RequestTask task = new RequestTask(RequestType.SetDispenser, connection, logger);
        RequestObject request = new RequestObject();
        request.put("dispencerNumber", dispenser);
        // Exactly one of value or quantity is sent, chosen by byValue, and amount must be set
        // before run().
        request.put(byValue ? "value" : "quantity", amount.toNumber());
        request.put("posid", posId);
        request.put("saleid", saleId);
        task.params = request;
        task.run();
        error = task.error;
    }
}
