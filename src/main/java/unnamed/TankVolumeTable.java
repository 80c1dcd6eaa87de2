package unnamed;

import java.util.SortedMap;

/**
 * Tabela objętości zbiornika: objętość paliwa (l) przy danej wysokości napełnienia (mm).
 */
interface TankVolumeTable {
    String getTankCode();

    SortedMap<Integer, Decimal> getVolumes();
}
