package unnamed;

/**
 * Wyjatek zglaszany przy obliczaniu wartosci stawek VAT.
 */
public class VatRateException extends Exception {

    /**
     * Konstruktor; drugi argument jest pomijany.
     * @param message {@link String} komunikat wyjatku
     * @param detail {@link String} nieuzywany
     */
    public VatRateException(String message, String detail) {
	super(message);
    }

    /**
     * Konstruktor
     * @param message {@link String} komunikat wyjatku
     */
    public VatRateException(String message) {
	// VatRateValues throws this form for negative discounts, unknown rates and failed discount
	// fitting.
	super(message);
    }

    /**
     * Konstruktor
     * @param message {@link String} komunikat wyjatku
     * @param cause {@link Throwable} wyjatek zwiazany z obecnie obslugiwanym
     */
    public VatRateException(String message, Throwable cause) {
	// The cause is kept and returned by getCause.
	super(message, cause);
    }

}
