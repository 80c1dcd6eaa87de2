package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Kwoty zapisywane w polach BCD terminala: liczba groszy.
 */
public class Bcd {

    public static final RoundingMode MODE = RoundingMode.HALF_UP;

    public static Decimal fromInt(int minorUnits) {
        return new Decimal(BigDecimal.valueOf(minorUnits, 2));
    }
}
