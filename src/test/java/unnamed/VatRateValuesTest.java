/*
 * Checks VatRateValues, a table of VAT totals per rate: adding amounts, setting per-rate values,
 * copying, clearing, spreading a discount, and the errors it raises. The first constructor flag
 * says whether added amounts include tax (true) or are before tax (false). The second says whether
 * a rate's amounts are summed and taxed once (true) or taxed one by one and added (false). The
 * helpers print net, base and tax to the cent, where net is the amount with tax and equals base
 * plus tax, so each case is compared as one string.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 10, unit = TimeUnit.SECONDS)
class VatRateValuesTest {

    /**
     * Takes a whole percent, so rate(23) is 23%.
     */
    static VatRate rate(int percent) {
        return new VatRate(Decimals.of(percent));
    }

    static Decimal d(String value) {
        return Decimals.of(value);
    }

    /** "net base tax" of a rate, to the cent. */
    static String amounts(VatRateValue v) {
        return v.getNet().toPlainString(2) + " " + v.getBase().toPlainString(2) + " " + v.getTax().toPlainString(2);
    }

    static String totals(VatRateTable t) {
        return t.getTotalNet().toPlainString(2) + " " + t.getTotalBase().toPlainString(2) + " "
                + t.getTotalTax().toPlainString(2);
    }

    /** Every rate's base and tax add up to its net. */
    static void assertSplit(VatRateTable t) throws VatRateException {
        // A rounding step that moved a cent on one figure but not the other would show here as
        // base + tax differing from net.
        for (int i = 0; i < t.getCount(); i++) {
            VatRateValue v = t.getRateAt(i);
            assertEquals(0, v.getBase().add(v.getTax()).compareTo(v.getNet()), amounts(v));
        }
    }

    @Test
    void totalsPerRateFromGrossAndNetInBothModes() throws VatRateException {
        VatRateValues gross = new VatRateValues(true, true);
        gross.addAmount(rate(8), d("5.40"));
        gross.addAmount(rate(23), d("10.00"));
        gross.addAmount(rate(23), d("2.30"));
        assertEquals(2, gross.getCount());
        assertEquals(0, gross.getRateAt(0).getRate().compareTo(rate(23)), "larger net first");
        // 12.30 at 23% splits into a base of 10.00 and tax of 2.30, and 5.40 at 8% into 5.00 and
        // 0.40.
        assertEquals("12.30 10.00 2.30", amounts(gross.getRateAt(0)));
        assertEquals("5.40 5.00 0.40", amounts(gross.findRate(rate(8))));
        assertEquals("17.70 15.00 2.70", totals(gross));

        // Net amounts: one sum per rate taxed as a whole, or each amount taxed on its own.
        VatRateValues summed = new VatRateValues(false, true);
        VatRateValues itemized = new VatRateValues(false, false);
        for (VatRateValues t : new VatRateValues[] { summed, itemized }) {
            t.addAmount(rate(23), d("0.02"));
            t.addAmount(rate(23), d("0.02"));
            t.addAmount(rate(5), d("20.00"));
            assertEquals(2, t.getCount());
        }
        // Summed, 0.04 × 23% = 0.0092 rounds to 0.01, and 5% of 20.00 is 1.00, giving tax of 1.01.
        // Itemized, each 0.02 × 23% = 0.0046 rounds to 0.00, giving tax of 1.00.
        assertEquals("21.05 20.04 1.01", totals(summed));
        assertEquals("21.04 20.04 1.00", totals(itemized));
        assertEquals("0.04 0.04 0.00", amounts(itemized.findRate(rate(23))));
    }

    @Test
    void setRateValuesAndSetRateMergeCopyAndClear() throws VatRateException {
        VatRateValues t = new VatRateValues(true, true);
        // setRateValues takes base, tax and net, and a repeat for the same rate adds to it (20.00,
        // 1.60, 21.60). SimpleVatRateValue takes net, tax and base, and setRate also adds: 21.60 +
        // 1.08 = 22.68.
        t.setRateValues(rate(8), d("10.00"), d("0.80"), d("10.80"));
        t.setRateValues(rate(8), d("10.00"), d("0.80"), d("10.80"));
        t.setRate(new SimpleVatRateValue(rate(8), d("1.08"), d("0.08"), d("1.00")));
        t.setRate(new SimpleVatRateValue(rate(5), d("1.05"), d("0.05"), d("1.00")));
        assertEquals(2, t.getCount());
        assertEquals("22.68 21.00 1.68", amounts(t.findRate(rate(8))));

        // The copy is independent, so clearing t leaves it with both rates. 5% comes second
        // because 1.05 is below 22.68.
        VatRateTable copy = t.copy();
        t.clear();
        assertEquals(0, t.getCount());
        assertEquals("0.00 0.00 0.00", totals(t));
        assertEquals("23.73 22.00 1.73", totals(copy));
        assertEquals("1.05 1.00 0.05", amounts(copy.getRateAt(1)));

        // A copy of a table that keeps each amount goes on with its amounts and its discount.
        VatRateValues itemized = new VatRateValues(true, false);
        itemized.addAmount(rate(23), d("12.30"));
        itemized.setDiscount(d("50.00"), DiscountMode.DISCOUNT_IN_VALUE_1, d("2.00"));
        VatRateTable itemizedCopy = itemized.copy();
        // The copy must carry both the kept amounts and the discount, so adding the same 8% amount
        // to both gives equal totals.
        itemized.addAmount(rate(8), d("10.80"));
        itemizedCopy.addAmount(rate(8), d("10.80"));
        assertEquals(2, itemizedCopy.getCount());
        assertEquals(totals(itemized), totals(itemizedCopy));
    }

    @Test
    void discountIsSpreadOverTheRatesToTheCent() throws VatRateException {
        // Rounded per rate the sum is a cent too high: 33.00 + 33.00 + 33.01.
        VatRateValues down = new VatRateValues(true, true);
        down.addAmount(rate(23), d("33.33"));
        down.addAmount(rate(8), d("33.33"));
        down.addAmount(rate(5), d("33.34"));
        down.setDiscount(d("1.00"), DiscountMode.DISCOUNT_IN_VALUE_1, Decimals.ZERO);
        // 100.00 − 1.00 = 99.00 exactly. The table takes the extra cent off one rate, and every
        // rate still splits evenly.
        assertEquals("99.00", down.getTotalNet().toPlainString(2));
        assertSplit(down);

        // Rounded per rate the sum is a cent too low (24.69); the discount is set first.
        for (boolean alternate : new boolean[] { true, false }) {
            // The discount is set before any amount and applied as amounts arrive, in both modes:
            // 26.92 − 2.22 = 24.70, of which the 23% rate keeps 11.32.
            VatRateValues up = new VatRateValues(true, alternate);
            up.setDiscount(d("2.22"), DiscountMode.DISCOUNT_IN_VALUE_1, Decimals.ZERO);
            up.addAmount(rate(23), d("12.34"));
            up.addAmount(rate(8), d("5.67"));
            up.addAmount(rate(5), d("8.91"));
            assertEquals("24.70", up.getTotalNet().toPlainString(2), "alternate " + alternate);
            assertEquals("11.32", up.findRate(rate(23)).getNet().toPlainString(2));
            assertSplit(up);
        }

        // Amounts first, discount after, each amount kept on its own: 35.10 gross less 4.00.
        VatRateValues after = new VatRateValues(true, false);
        after.addAmount(rate(23), d("12.30"));
        after.addAmount(rate(8), d("10.80"));
        after.addAmount(rate(23), d("12.00"));
        after.setDiscount(d("4.00"), DiscountMode.DISCOUNT_IN_VALUE_1, Decimals.ZERO);
        // 24.30 at 23% and 10.80 at 8% share the 4.00 discount, giving 21.53 and 9.57. The bases
        // are 21.53 / 1.23 = 17.50 and 9.57 / 1.08 = 8.86, rounded to cents.
        assertEquals("31.10 26.36 4.74", totals(after));
        assertEquals("21.53 17.50 4.03", amounts(after.getRateAt(0)));
        assertEquals("9.57 8.86 0.71", amounts(after.getRateAt(1)));
        assertSplit(after);

        // Net amounts of one rate summed: 24.60 gross less 1.00.
        VatRateValues net = new VatRateValues(false, true);
        net.addAmount(rate(23), d("10.00"));
        net.addAmount(rate(23), d("10.00"));
        net.setDiscount(d("1.00"), DiscountMode.DISCOUNT_IN_VALUE_1, Decimals.ZERO);
        // The discount comes off the amount with tax even though net amounts were added, and the
        // base is then taken back out: 23.60 / 1.23 = 19.19.
        assertEquals("23.60 19.19 4.41", totals(net));
    }

    @Test
    void discountAboveTheTotalStopsAtTheCeiling() throws VatRateException {
        VatRateValues t = new VatRateValues(true, true);
        t.addAmount(rate(23), d("10.00"));
        t.addAmount(rate(8), d("10.80"));
        t.setDiscount(d("50.00"), DiscountMode.DISCOUNT_IN_PRICE, d("2.00"));
        // 20.80 less 50.00 would go below zero, so the total stops at the 2.00 given as the last
        // argument.
        assertEquals("2.00", t.getTotalNet().toPlainString(2));
        assertSplit(t);

        t.setDiscount(d("30.00"), DiscountMode.DISCOUNT_IN_VALUE_1, Decimals.ZERO);
        // With zero as that argument the total still stops at 0.01, not at zero.
        assertEquals("0.01", t.getTotalNet().toPlainString(2));
    }

    @Test
    void errorsCarryTheResourceTexts() throws VatRateException {
        VatRateValues t = new VatRateValues(true, true);
        t.addAmount(rate(23), d("10.00"));
        assertEquals("Kwota rabatu nie może być ujemna", assertThrows(VatRateException.class,
                () -> t.setDiscount(d("-0.01"), DiscountMode.DISCOUNT_IN_VALUE_1, Decimals.ZERO)).getMessage());
        // Rate positions count from 0, so with one rate position 1 is already out of range. A rate
        // that is not in the table throws rather than giving null.
        assertEquals("Stawka VAT na poziomie 1 nie została znaleziona",
                assertThrows(VatRateException.class, () -> t.getRateAt(1)).getMessage());
        assertThrows(VatRateException.class, () -> t.getRateAt(-1));
        assertEquals("Stawka VAT 5% nie została znaleziona",
                assertThrows(VatRateException.class, () -> t.findRate(rate(5))).getMessage());
    }
}
