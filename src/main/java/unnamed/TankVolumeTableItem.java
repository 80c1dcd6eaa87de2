/*
 * Reads a tank code and its rows into a TreeMap keyed by height, so volumes come out in ascending
 * height order.
 */
package unnamed;

import java.util.SortedMap;
import java.util.TreeMap;

import lombok.Getter;

@Getter
class TankVolumeTableItem implements TankVolumeTable {
    private final String tankCode;
    private final SortedMap<Integer, Decimal> volumes = new TreeMap<>();

    TankVolumeTableItem(JsonObject json) throws MalformedDataException {
        tankCode = json.getString("fuelTankCode");
        JsonArray rows = json.getArray("rows");
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = (JsonObject) rows.get(i);
            // A repeated height overwrites the earlier row's volume, so the last row with that
            // height wins.
            volumes.put(row.getInt("height"), row.getDecimal("volume"));
        }
    }
}
