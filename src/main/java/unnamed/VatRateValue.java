package unnamed;

/**
 * Kwoty jednej stawki VAT w zestawieniu: net to wartość z podatkiem (po rabacie), base to
 * wartość bez podatku, tax to podatek.
 */
public interface VatRateValue {

    VatRate getRate();

    Decimal getNet();

    Decimal getBase();

    Decimal getTax();
}
