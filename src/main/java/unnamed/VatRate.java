package unnamed;

/**
 * Stawka VAT produktu.
 */
public class VatRate implements Comparable<VatRate> {

    /** Stawka w procentach, np. 23. */
    private final Decimal value;

    public VatRate(Decimal value) {
        this.value = value;
    }

    public Decimal getValue() {
        return value;
    }

    /**
     * Kopia stawki. Stawka trzyma tylko niezmienną wartość, więc kopia jest taka sama przy każdej
     * wartości flagi (wywołujący podają true).
     */
    public VatRate copy(boolean full) {
        return new VatRate(value);
    }

    /**
     * Podatek zawarty w kwocie brutto: brutto * stawka / (100 + stawka), w groszach.
     */
    public Decimal taxFromGross(Decimal gross) {
        return gross.multiply(value).divide(Decimals.HUNDRED.add(value), 2);
    }

    /**
     * Podatek od kwoty netto: netto * stawka / 100, w groszach.
     */
    public Decimal taxFromNet(Decimal net) {
        return net.multiply(value).divide(Decimals.HUNDRED, 2);
    }

    /**
     * Kwota netto zawarta w kwocie brutto: brutto * 100 / (100 + stawka), w groszach.
     */
    public Decimal netFromGross(Decimal gross) {
        return gross.multiply(Decimals.HUNDRED).divide(Decimals.HUNDRED.add(value), 2);
    }

    @Override
    public int compareTo(VatRate other) {
        return value.compareTo(other.value);
    }

    /**
     * Np. "23%" albo "5.5%".
     */
    @Override
    public String toString() {
        return value.format("0.##") + "%";
    }
}
