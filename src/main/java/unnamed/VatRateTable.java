package unnamed;

/**
 * Zestawienie kwot paragonu według stawek VAT, z rabatem rozłożonym na stawki.
 */
public interface VatRateTable {

    VatRateTable copy();

    /**
     * Rabat kwotowy na cały paragon; wartość po rabacie nie spada poniżej aCeiling.
     */
    void setDiscount(Decimal aDiscountAmount, DiscountMode aDiscountMode, Decimal aCeiling) throws VatRateException;

    void addAmount(VatRate aRate, Decimal aValue) throws VatRateException;

    /**
     * aNet to wartość bez podatku, aBrutto wartość z podatkiem.
     */
    void setRateValues(VatRate aRate, Decimal aNet, Decimal aVat, Decimal aBrutto) throws VatRateException;

    void setRate(VatRateValue aRate) throws VatRateException;

    void clear();

    int getCount();

    VatRateValue getRateAt(int i) throws VatRateException;

    VatRateValue findRate(VatRate aRate) throws VatRateException;

    Decimal getTotalNet();

    Decimal getTotalTax();

    Decimal getTotalBase();

    void setCachedBase(Decimal cachedBase);

    void setCachedNet(Decimal cachedNet);
}
