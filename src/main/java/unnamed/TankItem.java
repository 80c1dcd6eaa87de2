/*
 * Builds an immutable TankInfo from a controller JSON object, with Lombok supplying the getters
 * the interface needs; a MalformedDataException from any read aborts construction.
 */
package unnamed;

import lombok.Getter;

@Getter
class TankItem implements TankInfo {
    private final String code;
    private final String fuel;
    private final Decimal capacity;
    private final Decimal volume;
    private final Decimal density;

    TankItem(JsonObject json) throws MalformedDataException {
        code = json.getString("fuelTankCode");
        fuel = json.getString("fuel");
        capacity = json.getDecimal("capacity");
        volume = json.getDecimal("volume");
        density = json.getDecimal("density");
    }
}
