package unnamed;

/**
 * Licznik zbiornika: ilość paliwa wydana ze zbiornika.
 */
interface TankTotalizerInfo {
    String getTankCode();

    Decimal getVolume();
}
