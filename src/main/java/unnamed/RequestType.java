package unnamed;

/**
 * Żądania obsługiwane przez sterownik stacji paliw; nazwa stałej jest nazwą metody w żądaniu.
 */
enum RequestType {
    FuelTankDeliveries,
    FuelTanksTotalizer,
    Tanks,
    TanksVolumeTables,
    DensityOfFuelInTank,
    BookDispenser,
    BoookSale,
    FreeSale,
    UnbookAll,
    PylonPriceChange,
    SetMode,
    AuthorizeDispenser,
    PauseDispenser,
    ResumeDispenser,
    StopDispenser,
    FinishDispenser,
    StopAll,
    ReleaseAll,
    SetDispenser,
    Barcode,
    Nozzles,
    Sales,
    Pylons
}
