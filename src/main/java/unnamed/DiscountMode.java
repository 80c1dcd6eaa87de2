package unnamed;

/**
 * Sposób udzielenia rabatu.
 */
public enum DiscountMode {
    /** Rabat od wartości. */
    DISCOUNT_IN_VALUE_1,
    /** Rabat w cenie. */
    DISCOUNT_IN_PRICE
}
