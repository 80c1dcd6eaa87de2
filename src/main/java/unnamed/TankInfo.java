/*
 * Read-only view of one tank's code, fuel, capacity, volume and density.
 */
package unnamed;

/**
 * Stan zbiornika paliwa.
 */
interface TankInfo {
    String getCode();

    String getFuel();

    Decimal getCapacity();

    Decimal getVolume();

    Decimal getDensity();
}
