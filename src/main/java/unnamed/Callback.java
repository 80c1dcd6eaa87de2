package unnamed;

/**
 * Powiadomienia programu kasowego o rezerwacjach, sprzedażach i trybie pracy stacji.
 */
interface Callback {

    void onDispenserBooked(int dispenser, boolean booked);

    void onDispenserFinished(int dispenser);

    void onSaleBooked(String saleId, boolean booked);

    void onSaleFreed(String saleId);

    void onSaleChanged(SaleItem sale);

    void onModeChanged(ServiceMode mode);
}
