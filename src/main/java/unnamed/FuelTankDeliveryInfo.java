package unnamed;

/**
 * Dostawa paliwa do zbiornika.
 */
interface FuelTankDeliveryInfo {
    int getNumber();

    String getTankCode();

    Decimal getVolume();
}
