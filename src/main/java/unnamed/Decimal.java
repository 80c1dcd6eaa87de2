/*
 * Immutable wrapper around BigDecimal for amounts and quantities: each arithmetic method returns a
 * new Decimal, and rounding is HALF_UP except where a mode is passed in.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Kwota lub ilość: niezmienna wartość dziesiętna oparta na {@link BigDecimal}.
 */
public final class Decimal implements Comparable<Decimal> {

    private final BigDecimal value;

    Decimal(BigDecimal value) {
        this.value = value;
    }

    public Decimal add(Decimal other) {
        return new Decimal(value.add(other.value));
    }

    public Decimal subtract(Decimal other) {
        return new Decimal(value.subtract(other.value));
    }

    public Decimal multiply(Decimal other) {
        return new Decimal(value.multiply(other.value));
    }

    /**
     * Rounds the quotient to scale digits half up, e.g. 10 divided by 3 at scale 2 gives 3.33; a
     * zero divisor throws ArithmeticException.
     */
    public Decimal divide(Decimal other, int scale) {
        return new Decimal(value.divide(other.value, scale, RoundingMode.HALF_UP));
    }

    public Decimal negate() {
        return new Decimal(value.negate());
    }

    public Decimal round(int scale) {
        return new Decimal(value.setScale(scale, RoundingMode.HALF_UP));
    }

    /**
     * Zaokrągla do groszy w podanym trybie.
     */
    public Decimal round(RoundingMode mode) {
        return setScale(mode, 2);
    }

    public Decimal setScale(RoundingMode mode, int scale) {
        return new Decimal(value.setScale(scale, mode));
    }

    /**
     * Wartość bez przecinka, np. 12.34 daje 1234.
     */
    public int unscaled() {
        // intValueExact throws ArithmeticException if the digits do not fit an int; the scale is
        // kept as it is, so 12.340 gives 12340.
        return value.unscaledValue().intValueExact();
    }

    public String format(String pattern) {
        // Locale.ROOT symbols keep the decimal separator a dot whatever the default locale is.
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value);
    }

    @Override
    public int compareTo(Decimal other) {
        // BigDecimal.compareTo ignores scale, so 2.0 and 2.00 compare equal.
        return value.compareTo(other.value);
    }

    public boolean isZero() {
        return value.signum() == 0;
    }

    /**
     * Rounds half up before printing, e.g. 2.345 at scale 2 gives "2.35".
     */
    public String toPlainString(int scale) {
        return value.setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public BigDecimal toBigDecimal() {
        return value;
    }

    public double doubleValue() {
        return value.doubleValue();
    }

    public int intValue() {
        // Drops any fraction without rounding, e.g. 2.9 gives 2.
        return value.intValue();
    }

    public BigDecimal toNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value.toPlainString();
    }
}
