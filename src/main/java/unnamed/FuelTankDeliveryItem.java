/*
 * Reads one fuel tank delivery from a JSON object; a missing or unconvertible number, fuelTankCode
 * or volume key throws MalformedDataException.
 */
package unnamed;

import lombok.Getter;

@Getter
class FuelTankDeliveryItem implements FuelTankDeliveryInfo {
    private final int number;
    private final String tankCode;
    private final Decimal volume;

    FuelTankDeliveryItem(JsonObject json) throws MalformedDataException {
        number = json.getInt("number");
        tankCode = json.getString("fuelTankCode");
        volume = json.getDecimal("volume");
    }
}
