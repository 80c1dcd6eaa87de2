/*
 * Relays controller events and booking results to the register's callback. The constructor
 * registers the handler with the connection, whose reader thread calls onEvent for each event
 * line, while the four direct relay methods are called by other code. Sale events become SaleItem
 * objects, and Mode events update the mode field before the callback hears of them. stop() sets a
 * flag that every relay checks and unregisters the handler, so events still in delivery are
 * dropped once it has run.
 */
package unnamed;

import java.util.logging.Level;

/**
 * Przekazuje do {@link Callback} programu kasowego potwierdzone przez serwer rezerwacje, zakończenia
 * i zwolnienia oraz zdarzenia sprzedaży i trybu pracy przesłane przez sterownik. Przechowuje bieżący
 * tryb pracy. Po stop() nic już nie przekazuje.
 */
class SaleCallbackHandler implements EventListener {

    private final PetrolClient service;
    private final ServiceClient connection;
    private final Callback callback;
    /**
     * Volatile because stop() runs on the caller's thread while onEvent runs on the connection's
     * reader thread.
     */
    private volatile boolean stopped;
    /**
     * Written only by Mode events; volatile lets threads other than the reader see the latest
     * value.
     */
    volatile ServiceMode mode = ServiceMode.NOT_INITIALIZED;

    SaleCallbackHandler(PetrolClient service, ServiceClient connection, Callback callback) {
        this.service = service;
        this.connection = connection;
        this.callback = callback;
        connection.addEventListener(this);
    }

    void stop() {
        stopped = true;
        connection.removeEventListener(this);
    }

    void onDispenserBooked(int dispenser, boolean booked) {
        if (!stopped) callback.onDispenserBooked(dispenser, booked);
    }

    void onDispenserFinished(int dispenser) {
        if (!stopped) callback.onDispenserFinished(dispenser);
    }

    void onSaleBooked(String saleId, boolean booked) {
        if (!stopped) callback.onSaleBooked(saleId, booked);
    }

    void onSaleFreed(String saleId) {
        if (!stopped) callback.onSaleFreed(saleId);
    }

    @Override
    public void onEvent(String event, JsonObject data) {
        if (stopped) return;
        try {
            if (event.equals("Sale")) {
                callback.onSaleChanged(new SaleItem(data));
            } else if (event.equals("Mode")) {
                // valueOf throws IllegalArgumentException for an unknown name, which is caught
                // below, so the mode stays unchanged and no callback runs; for example "MANUAL"
                // becomes ServiceMode.MANUAL.
                mode = ServiceMode.valueOf(data.getString("mode"));
                callback.onModeChanged(mode);
            }
        } catch (MalformedDataException | IllegalArgumentException e) {
            ErrorLog.log(service.logger, Level.SEVERE, "Błędne zdarzenie serwera: " + event, e);
        }
    }
}
