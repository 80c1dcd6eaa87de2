package pl.com.galnolix.cardpayment;

import unnamed.Decimal;

/**
 * Formularz płatności kartą w programie kasowym: dane zlecenia i miejsce na jego wynik.
 * Dostarcza go program kasowy.
 */
public interface ICardPaymentEditor {

    /** Rodzaj operacji zlecanej terminalowi. */
    enum CP_Direction {
        CPD_Sale, CPD_Refund, CPD_Reversal, CPD_DayReport, CPD_Pairing, CPD_LastTransaction
    }

    CP_Direction getDirection();

    Decimal getAmount();

    int getCashierNumber();

    int getPOSNumber();

    String getShopInfo();

    int getPOSTransactionNumber();

    /** Numer transakcji terminala (np. unieważnianej); pusty, gdy nieznany. */
    String getTransactionNumber();

    /** Opis transakcji drukowany na paragonie. */
    String getTransactionDetalis();

    boolean isBlik();

    void setAcceptance(boolean accepted);

    void setSessionFinished(boolean finished);

    void setDeclinedMessage(String message);

    void setAccountNumber(String accountNumber);

    void setTransactionNumber(String transactionNumber);

    void setAmountCashback(Decimal cashback);
}
