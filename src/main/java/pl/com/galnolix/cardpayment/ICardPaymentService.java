package pl.com.galnolix.cardpayment;

/**
 * Obsługa terminala płatniczego: daje programowi kasowemu transakcję dla jego ekranu płatności.
 */
public interface ICardPaymentService {

    ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener listener);
}
