/*
 * Builds Decimal values from BigDecimal, String, int or double and holds shared constants; parse
 * trims the text before the BigDecimal constructor, which throws NumberFormatException on
 * non-numeric input.
 */
package unnamed;

import java.math.BigDecimal;

/**
 * Stałe i fabryki wartości {@link Decimal}.
 */
class Decimals {

    static final Decimal ZERO = of(0);
    static final Decimal ONE = of(1);
    static final Decimal HUNDRED = of(100);
    /** Liczba groszy w złotym. */
    static final Decimal MINOR_UNIT_FACTOR = HUNDRED;

    static Decimal of(BigDecimal value) {
        return new Decimal(value);
    }

    static Decimal of(Decimal value) {
        return value;
    }

    static Decimal of(String value) {
        return new Decimal(new BigDecimal(value));
    }

    static Decimal of(int value) {
        return new Decimal(BigDecimal.valueOf(value));
    }

    static Decimal parse(String value) {
        return of(value.trim());
    }

    static Decimal valueOf(double value) {
        // BigDecimal.valueOf uses the double's shortest string form, so 0.1 stays 0.1 instead of
        // its full binary expansion.
        return new Decimal(BigDecimal.valueOf(value));
    }
}
