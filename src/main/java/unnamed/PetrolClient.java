/*
 * Implements the petrol service API as a blocking front over one ServiceClient connection. Most
 * operations build a request task, wrap it with a fresh Waiter in a QueuedTask, hand it to the
 * single worker thread and block in await. Afterwards the task's error, if set, is rethrown.
 * Otherwise its result is returned, or a success notice goes to the callback relay. Queued
 * operations run one after another in submission order. getNozzles alone runs its task on a new
 * thread. close stops the relay, then the worker, then the connection.
 */
package unnamed;

import java.util.logging.Level;

import lombok.SneakyThrows;

class PetrolClient implements PetrolClientApi {
    /**
     * Each blocking call gets its own waiter, so concurrent callers do not share one.
     */
    static Waiter newWaiter()
    {
        return new WaiterImpl();
    }

    /**
     * Shared with every task this class creates. The private log helpers tolerate it being null.
     */
    AppLogger logger = null;
    /**
     * Null until setCallback receives a non-null callback. getMode and the methods that forward
     * success notices read it without a null check, so setCallback must come first.
     */
    private SaleCallbackHandler callbackRelay = null;
    private ConnectionFactory   connFactory = null;
    ServiceClient connection = null;
    /**
     * Created during field initialisation, before the constructor body runs. The
     * SingleWorkExecutor constructor starts its thread at once, so the worker is polling before
     * connection is assigned.
     */
    SingleWorkExecutor executor = new SingleWorkExecutor(this);

    /**
     * The connection is built from the address and options that ConnectionFactory derives from the
     * settings.
     */
    PetrolClient(Settings a_settings, AppLogger appLogger) {
        logger = LoggerFactory.create("PSC", appLogger);
        connFactory = new ConnectionFactory(a_settings);
        connection = new ServiceClient(connFactory.getAddress(), connFactory.getOptions(), logger);
    }

    @Override
    public void bookDispenser(String posId,int dispenser,boolean decisionBook) throws OperationException {
        RequestObject request = new RequestObject();
        request.put("posid", posId);
        request.put("dispencerNumber", dispenser);
        request.put("decisionBook", decisionBook);
        RequestTask task = new RequestTask(RequestType.BookDispenser, connection, logger);
        task.params = request;
        Waiter waiter = newWaiter();
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            // Blocks the calling thread. The worker calls complete on the QueuedTask, which holds
            // this waiter, after the task has run.
            waiter.await();
            if (task.error != null)
                throw task.error;
            callbackRelay.onDispenserBooked(dispenser, decisionBook);
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }
    @Override
    public void setMode(ServiceMode mode) throws OperationException {
        // NOT_INITIALIZED is rejected before anything is queued. Every other mode goes to a
        // SetModeTask.
        if ( mode == ServiceMode.NOT_INITIALIZED ) throw new OperationException("Tryb "+ServiceMode.NOT_INITIALIZED.name()+" nie jest obsługiwany przez serwer");
        SetModeTask task = new SetModeTask(mode, connection, logger);
        Waiter waiter = newWaiter();
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            if (task.error != null)
                throw task.error;
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }
    @Override
    public void reconnect() { connection.reconnect(); }
    @Override
    public void close() {
        if ( callbackRelay != null ) callbackRelay.stop();
        executor.shutdown();
        connection.close();
    }

    @Override
    public void releaseAll() throws OperationException {
        // The event is logged before the command is queued, so the entry exists even when the
        // request later fails.
        EventLog.INSTANCE.log(LogLevel.PETROL,LogEvent.RELEASE_ALL, "");
        DispenserCommandTask task = new DispenserCommandTask(connection, logger);
        // Only configures the task object. Nothing is sent until the worker runs it.
        task.releaseAll();
        Waiter waiter = newWaiter();
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            if (task.error != null)
                throw task.error;
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }

    @Override
    public void authorizeDispenser(int  dispenser) throws OperationException {
        EventLog.INSTANCE.log(LogLevel.PETROL,LogEvent.AUTHORIZE_DISPENSER, String.valueOf(dispenser));
        DispenserCommandTask task = new DispenserCommandTask(connection, logger);
        task.authorize(dispenser);
        Waiter waiter = newWaiter();
        try { 
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            if (task.error != null)
                throw task.error;
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }
    @Override
    public void stopAll() throws OperationException {
        EventLog.INSTANCE.log(LogLevel.PETROL,LogEvent.STOP_ALL, "");
        DispenserCommandTask task = new DispenserCommandTask(connection, logger);
        task.stopAll();
        Waiter waiter = newWaiter();
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            if (task.error != null)
                throw task.error;
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }
    @Override
    public void stopDispenser(int  dispenser) throws OperationException {
        EventLog.INSTANCE.log(LogLevel.PETROL,LogEvent.STOP_DISPENSER, String.valueOf(dispenser));
        DispenserCommandTask task = new DispenserCommandTask(connection, logger);
        task.stop(dispenser);
        Waiter waiter = newWaiter();
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            if (task.error != null)
                throw task.error;
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }
    @Override
    public void resumeDispenser(int  dispenser) throws OperationException {
        EventLog.INSTANCE.log(LogLevel.PETROL,LogEvent.RESUME_DISPENSER, String.valueOf(dispenser));
        DispenserCommandTask task = new DispenserCommandTask(connection, logger);
        task.resume(dispenser);
        Waiter waiter = newWaiter();
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            if (task.error != null)
                throw task.error;
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }
    @Override
    public void finishDispenser(int  dispenser) throws OperationException {
        EventLog.INSTANCE.log(LogLevel.PETROL,LogEvent.FINISH_DISPENSER, String.valueOf(dispenser));
        DispenserCommandTask task = new DispenserCommandTask(connection, logger);
        task.finish(dispenser);
        Waiter waiter = newWaiter();
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            if (task.error != null)
                throw task.error;
            // Among the dispenser commands, only finish notifies the relay, and only after
            // success.
            callbackRelay.onDispenserFinished(dispenser);
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }
    @Override
    public boolean isConnected() {
        return connection.isConnected();
    }
    @Override
    public ServiceMode getMode() {
        // Reads the mode held by the relay, so a relay must have been installed through
        // setCallback.
        return callbackRelay.mode;
    }
    @Override
    public void setEventHandler(EventListener h) { connection.setEventListener(h); }
    @Override
    public void setCallback(Callback callback) {
        if ( callbackRelay != null ) callbackRelay.stop();
        if ( callback != null ) {
            callbackRelay = new SaleCallbackHandler(this, connection, callback);
        }
    }
    @Override
    public ServiceStatus getStatus() {
	    // Returns ACTIVE whatever the connection state.
	    return ServiceStatus.ACTIVE;
    }
    @Override
    public void freeSale(String saleId) throws OperationException {
        EventLog.INSTANCE.log(LogLevel.PETROL,LogEvent.FREE_SALE, "SaleId: "+saleId);
        RequestObject request = new RequestObject();
        request.put("saleid", saleId);
        RequestTask task = new RequestTask(RequestType.FreeSale, connection, logger);
        task.params = request;
        Waiter waiter = newWaiter();
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            if (task.error != null)
                throw task.error;
            callbackRelay.onSaleFreed(saleId);
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }
    @Override
    public void setPrice(int dispenser,Decimal value,String a_posId,boolean decisionOfSale,String saleId) throws OperationException {
        EventLog.INSTANCE.log(LogLevel.PETROL,LogEvent.SET_DISPENSER, "Dispenser: "+dispenser+", value: " +value);
        SetDispenserTask task = new SetDispenserTask(connection, logger);
        task.dispenser = dispenser;
        task.byValue = true;
        task.amount = value;
        task.posId = a_posId;
        task.saleId = saleId;
        Waiter waiter = newWaiter();
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            if (task.error != null)
                throw task.error;
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }
    @Override
    public void setDispenserQuantity(int dispenser,Decimal quantity,String a_posId,boolean decisionOfSale,String saleId) throws OperationException {
        EventLog.INSTANCE.log(LogLevel.PETROL,LogEvent.SET_DISPENSER, "Dispenser: "+dispenser+", quantity: "+quantity);
        SetDispenserTask task = new SetDispenserTask(connection, logger);
        task.dispenser = dispenser;
        task.byValue = false;
        task.amount = quantity;
        task.posId = a_posId;
        task.saleId = saleId;
        Waiter waiter = newWaiter();
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            if (task.error != null)
                throw task.error;
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }
    @Override
    public void pauseDispenser(int dispenser) throws OperationException {
        EventLog.INSTANCE.log(LogLevel.PETROL,LogEvent.PAUSE_DISPENSER, "Dispenser: "+dispenser);
        DispenserCommandTask task = new DispenserCommandTask(connection, logger);
        task.pause(dispenser);
        Waiter waiter = newWaiter();
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            if (task.error != null)
                throw task.error;
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }

    @Override
    public void setFuelDensity(String fuelTank, Decimal value) throws OperationException {
        // The range is inclusive. 700 and 900 pass, 699.9 fails the first comparison and 900.1
        // fails the second. Nothing is queued for rejected values.
        if ( value.compareTo(Decimals.valueOf(700)) < 0 || value.compareTo(Decimals.valueOf(900)) > 0 ) {
            throw new OperationException("Gęstośc paliwa powinna być w zakresie 700..900 kg/m3");
        } else {
            RequestObject request = new RequestObject();
            request.put("fuelTankCode", fuelTank);
            request.put("density", value.toNumber());
            RequestTask task = new RequestTask(RequestType.DensityOfFuelInTank, connection, logger);
            task.params = request;
            Waiter waiter = newWaiter();
            try {
                executor.submit(new QueuedTask(this, waiter, task));
                waiter.await();
                if (task.error != null)
                    throw task.error;
            } catch (WaitInterruptedException ee) {
                throw new OperationException(ee);
            }
        }
    }
    @Override
    public void unbookPos(String posId) throws OperationException {
        EventLog.INSTANCE.log(LogLevel.PETROL,LogEvent.UNBOOK_POS, "PosId: "+posId);
        RequestObject request = new RequestObject();
        request.put("posid", posId);
        RequestTask task = new RequestTask(RequestType.UnbookAll, connection, logger);
        task.params = request;
        Waiter waiter = newWaiter();
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            if (task.error != null) throw task.error;
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }
    @Override
    public void bookSale(String posId,String saleId,boolean decisionOfSale) throws OperationException {
        EventLog.INSTANCE.log(LogLevel.PETROL,LogEvent.BOOK_SALE, "PosId: "+posId+", saleId: "+saleId+", decisionBook: "+String.valueOf(decisionOfSale));
        RequestObject request = new RequestObject();
        request.put("posid", posId);
        request.put("saleid", saleId);
        request.put("decisionBook", decisionOfSale);
        RequestTask task = new RequestTask(RequestType.BoookSale, connection, logger);
        task.params = request;
        Waiter waiter = newWaiter();
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            if (task.error != null)
                throw task.error;
            // The relay learns of the booking, with the decision flag, only after the request
            // succeeded.
            callbackRelay.onSaleBooked(saleId, decisionOfSale);
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }
    @Override
    public PriceItem[] scanBarcode(String barcode, Decimal price) throws OperationException {
        EventLog.INSTANCE.log(LogLevel.PETROL,LogEvent.SCAN_BARCODE, "Barcode: "+barcode+", price: "+price);
        BarcodeTask task = new BarcodeTask(connection, logger);
        task.barcode = barcode;
        task.price = price;
        Waiter waiter = newWaiter();
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            if (task.error != null)
                throw task.error;
            return task.result;
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }
    @Override
    @SneakyThrows
    public NozzleItem[] getNozzles() {
        Waiter waiter = newWaiter();
        // The waiter goes to the task itself, and the task runs on a new thread outside the worker
        // queue, so it can run alongside a queued request.
        NozzlesTask task = new NozzlesTask(connection, logger, waiter);
        try {
            new Thread(task).start();
            waiter.await();
            // A non-null result takes precedence over error. When both are null, the caller gets
            // the not-connected error.
            if (task.nozzles != null)
                return task.nozzles;
            else if (task.error != null)
                throw task.error;
            throw notConnectedError();
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }
    @Override
    @SneakyThrows
    public SaleItem[] getSales(boolean fiscalized) {
        Waiter waiter = newWaiter();
        SalesTask task = new SalesTask(fiscalized, connection, logger);
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            // Same order as getNozzles: data first, then the task's error, then the not-connected
            // error.
            if (task.sales != null)
                return task.sales;
            else if (task.error != null)
                throw task.error;
            throw notConnectedError();
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }

    @Override
    @SneakyThrows
    public PylonItem[] getPylons() {
        Waiter waiter = newWaiter();
        PylonsTask task = new PylonsTask(connection, logger);
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            if (task.pylons != null)
                return task.pylons;
            else if (task.error != null)
                throw task.error;
            throw notConnectedError();
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }

    @Override
    @SneakyThrows
    public TankInfo[] getTankStates() {
        Waiter waiter = newWaiter();
        TanksTask task = new TanksTask(connection, logger);
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            // If the task stored no tanks and no error, the not-connected error is thrown.
            if (task.tanks != null)
                return task.tanks;
            else if (task.error != null)
                throw task.error;
            else
                throw notConnectedError();
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }
    @Override
    @SneakyThrows
    public TankTotalizerInfo[] getTankTotalizers() {
        Waiter waiter = newWaiter();
        FuelTanksTotalizerTask task = new FuelTanksTotalizerTask(connection, logger);
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            // Same order here: totalizers if present, else the recorded error, else the
            // not-connected error.
            if (task.totalizers != null)
                return task.totalizers;
            else if (task.error != null)
                throw task.error;
            else
                throw notConnectedError();
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }

    @Override
    @SneakyThrows
    public FuelTankDeliveryInfo[] getFuelDeliveries() {
        Waiter waiter = newWaiter();
        FuelTankDeliveriesTask task = new FuelTankDeliveriesTask(connection, logger);
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            // An empty deliveries array counts as data and is returned, not treated as a failure.
            if (task.deliveries != null)
                return task.deliveries;
            else if (task.error != null)
                throw task.error;
            else
                throw notConnectedError();
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }

    @Override
    public TankVolumeTable[] getTanksVolumeTables() throws OperationException {
        RequestObject request = new RequestObject();
        RequestTask task = new RequestTask(RequestType.TanksVolumeTables, connection, logger);
        task.params = request;
        Waiter waiter = newWaiter();
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            if (task.error != null) throw task.error;
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
        try {
            // Each element of the table array becomes one TankVolumeTableItem. An empty array
            // gives a zero-length result.
            JsonArray tables = task.result.getArray("table");
            TankVolumeTableItem[] result = new TankVolumeTableItem[ tables.size() ];
            for ( int i=0;i<tables.size();i++ ) result[ i ] = new TankVolumeTableItem((JsonObject)tables.get(i));
            return result;
        } catch ( MalformedDataException e ) {
            throw new OperationException(e);
        }
    }
    @Override
    public void changePylonPrices() throws OperationException {
        EventLog.INSTANCE.log(LogLevel.PETROL,LogEvent.CHANGE_PYLON_PRICES, "");
        RequestObject request = new RequestObject();
        RequestTask task = new RequestTask(RequestType.PylonPriceChange, connection, logger);
        task.params = request;
        Waiter waiter = newWaiter();
        try {
            executor.submit(new QueuedTask(this, waiter, task));
            waiter.await();
            if (task.error != null) throw task.error;
        } catch (WaitInterruptedException ee) {
            throw new OperationException(ee);
        }
    }

    /**
     * Used when a list task finished with neither data nor an error recorded.
     */
    final OperationException notConnectedError() {
        return new OperationException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }

    /**
     * Both helpers skip logging when no logger is set.
     */
    private void logSevere(String s) {
        if (logger != null)
            logger.log(Level.SEVERE, s);
    }

    private void logError(String s, Throwable t) {
        if (logger != null)
            logger.log(Level.SEVERE, s, t);
    }
}
