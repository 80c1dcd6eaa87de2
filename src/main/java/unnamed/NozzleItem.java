/*
 * Reads one dispenser nozzle from a JSON object; the five fields are read in order, and the first
 * missing or unconvertible key throws MalformedDataException, so no partial item is returned.
 */
package unnamed;

import lombok.Getter;

/**
 * Pistolet dystrybutora: paliwo, zbiornik i cena.
 */
@Getter
class NozzleItem {
    private final int dispenser;
    private final int nozzle;
    private final String fuel;
    private final String tankCode;
    private final Decimal price;

    NozzleItem(JsonObject json) throws MalformedDataException {
        dispenser = json.getInt("dispenser");
        nozzle = json.getInt("nozzle");
        fuel = json.getString("fuel");
        tankCode = json.getString("fuelTankCode");
        price = json.getDecimal("price");
    }
}
