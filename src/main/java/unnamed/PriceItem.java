/*
 * Barcode lookup result read field by field from a JSON object; any failure reading a field
 * propagates as MalformedDataException and no object is built.
 */
package unnamed;

import lombok.Getter;

/**
 * Towar znaleziony po kodzie kreskowym: cena jednostkowa, ilość i wartość.
 */
@Getter
class PriceItem {
    private final String barcode;
    private final String name;
    private final Decimal price;
    private final Decimal quantity;
    private final Decimal value;

    PriceItem(JsonObject json) throws MalformedDataException {
        barcode = json.getString("barcode");
        name = json.getString("name");
        price = json.getDecimal("price");
        quantity = json.getDecimal("quantity");
        value = json.getDecimal("value");
    }
}
