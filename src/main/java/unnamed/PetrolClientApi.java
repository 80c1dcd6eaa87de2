/*
 * Contract for a fuel dispenser controller client. It covers commands for one dispenser or all of
 * them, booking dispensers and sales for a POS, price and quantity setting, fuel density, barcode
 * lookup, and readers for nozzles, sales, pylons and tanks. Commands declare the checked
 * OperationException. getMode, getStatus and most array readers declare none, so failures there
 * cannot surface as that exception.
 */
package unnamed;

/**
 * Obsługa stacji paliw przez sterownik dystrybutorów: polecenia dla dystrybutorów, rezerwacje,
 * sprzedaże, ceny, zbiorniki i tryb pracy.
 */
interface PetrolClientApi {

    void bookDispenser(String posId, int dispenser, boolean decisionBook) throws OperationException;

    void setMode(ServiceMode mode) throws OperationException;

    /**
     * Declares no exception, unlike setMode.
     */
    ServiceMode getMode();

    ServiceStatus getStatus();

    void reconnect();

    void close();

    boolean isConnected();

    void setEventHandler(EventListener h);

    void setCallback(Callback callback);

    void releaseAll() throws OperationException;

    void authorizeDispenser(int dispenser) throws OperationException;

    void stopAll() throws OperationException;

    void stopDispenser(int dispenser) throws OperationException;

    void resumeDispenser(int dispenser) throws OperationException;

    void finishDispenser(int dispenser) throws OperationException;

    void pauseDispenser(int dispenser) throws OperationException;

    void freeSale(String saleId) throws OperationException;

    void setPrice(int dispenser, Decimal value, String posId, boolean decisionOfSale, String saleId) throws OperationException;

    void setDispenserQuantity(int dispenser, Decimal quantity, String posId, boolean decisionOfSale, String saleId) throws OperationException;

    void setFuelDensity(String fuelTank, Decimal value) throws OperationException;

    void unbookPos(String posId) throws OperationException;

    void bookSale(String posId, String saleId, boolean decisionOfSale) throws OperationException;

    PriceItem[] scanBarcode(String barcode, Decimal price) throws OperationException;

    NozzleItem[] getNozzles();

    SaleItem[] getSales(boolean fiscalized);

    PylonItem[] getPylons();

    TankInfo[] getTankStates();

    TankTotalizerInfo[] getTankTotalizers();

    FuelTankDeliveryInfo[] getFuelDeliveries();

    /**
     * The only tank reader that declares OperationException.
     */
    TankVolumeTable[] getTanksVolumeTables() throws OperationException;

    /**
     * Declares OperationException, unlike the getPylons reader.
     */
    void changePylonPrices() throws OperationException;
}
