/*
 * Reads a tank code from "fuelTankCode" and a volume into an immutable TankTotalizerInfo, with
 * Lombok generating the getters.
 */
package unnamed;

import lombok.Getter;

@Getter
class TankTotalizerItem implements TankTotalizerInfo {
    private final String tankCode;
    private final Decimal volume;

    TankTotalizerItem(JsonObject json) throws MalformedDataException {
        tankCode = json.getString("fuelTankCode");
        volume = json.getDecimal("volume");
    }
}
