/*
 * Keeps a rate and its three amounts in final fields, set once by the constructor and returned
 * unchanged through VatRateValue.
 */
package unnamed;

/**
 * Niezmienne kwoty jednej stawki VAT.
 */
class SimpleVatRateValue implements VatRateValue {

    private final VatRate rate;

    private final Decimal net;

    private final Decimal tax;

    private final Decimal base;

    /**
     * The arguments come in the order net, tax, base, while the getters come as net, base, tax;
     * swapping two arguments mixes the amounts without any error.
     */
    SimpleVatRateValue(VatRate rate, Decimal net, Decimal tax, Decimal base) {
        this.rate = rate;
        this.net = net;
        this.tax = tax;
        this.base = base;
    }

    @Override
    public VatRate getRate() {
        return rate;
    }

    @Override
    public Decimal getNet() {
        return net;
    }

    @Override
    public Decimal getBase() {
        return base;
    }

    @Override
    public Decimal getTax() {
        return tax;
    }
}
