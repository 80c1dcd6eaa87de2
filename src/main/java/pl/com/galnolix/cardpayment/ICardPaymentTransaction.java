package pl.com.galnolix.cardpayment;

/**
 * Jedna operacja na terminalu płatniczym, której wynik trafia do edytora.
 */
public interface ICardPaymentTransaction {

    void executePayment(ICardPaymentEditor editor);

    boolean isLastTransactionAvailable();
}
