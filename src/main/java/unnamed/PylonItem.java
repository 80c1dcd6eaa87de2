package unnamed;

import lombok.Getter;

/**
 * Cena paliwa na pylonie i cena czekająca na zmianę.
 */
@Getter
class PylonItem {
    private final String fuel;
    private final Decimal price;
    private final Decimal newPrice;

    PylonItem(JsonObject json) throws MalformedDataException {
        fuel = json.getString("fuel");
        price = json.getDecimal("price");
        newPrice = json.getDecimal("newPrice");
    }
}
