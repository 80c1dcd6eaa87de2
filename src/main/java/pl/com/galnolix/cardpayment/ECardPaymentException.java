package pl.com.galnolix.cardpayment;

/**
 * Błąd płatności kartą; jego komunikat trafia do kasjera i do edytora płatności.
 */
public class ECardPaymentException extends Exception {

    public ECardPaymentException(String message) {
        super(message);
    }

    public ECardPaymentException(String message, Throwable cause) {
        super(message, cause);
    }
}
