package pl.com.galnolix.cardpayment;

/**
 * Błąd drukarki podczas wydruku potwierdzenia lub raportu płatności kartą.
 */
public class ECardPaymentPrinterException extends Exception {

    public ECardPaymentPrinterException(String message) {
        super(message);
    }
}
