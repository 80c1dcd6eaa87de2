package unnamed;

/**
 * Stawka VAT produktu.
 */
public class VatRate {
}
