/*
 * Copies one sale from a controller JSON object into final fields, with Lombok generating the
 * getters. A MalformedDataException from any field read aborts construction, so no partly filled
 * item is returned.
 */
package unnamed;

import lombok.Getter;

/**
 * Sprzedaż paliwa na dystrybutorze, jak ją podaje sterownik.
 */
@Getter
class SaleItem {
    private final String id;
    private final int dispenser;
    private final int nozzle;
    private final String fuel;
    private final Decimal price;
    private final Decimal quantity;
    private final Decimal value;
    private final String state;
    private final String posId;
    private final boolean fiscalized;

    SaleItem(JsonObject json) throws MalformedDataException {
        id = json.getString("id");
        dispenser = json.getInt("dispenser");
        nozzle = json.getInt("nozzle");
        fuel = json.getString("fuel");
        price = json.getDecimal("price");
        quantity = json.getDecimal("quantity");
        value = json.getDecimal("value");
        state = json.getString("state");
        // The JSON key is the lower-case "posid".
        posId = json.getString("posid");
        fiscalized = json.getBoolean("fiscalized");
    }
}
