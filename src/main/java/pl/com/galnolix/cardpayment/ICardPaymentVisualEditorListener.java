package pl.com.galnolix.cardpayment;

import unnamed.AbortSignal;

/**
 * Ekran płatności kartą w programie kasowym: komunikaty, blokady i pytania do kasjera lub klienta.
 * Dostarcza go program kasowy.
 */
public interface ICardPaymentVisualEditorListener {

    /** Komu zadawane jest pytanie. */
    enum ACTION_DESTINATION {
        CUSTOMER, CASHIER
    }

    enum EVEDialogType {
        OkCancel
    }

    enum EVEInputMode {
        Num, Text
    }

    enum EVEAuthorityLevel {
        OPERATOR
    }

    enum EVEDialogResult {
        Ok, Cancel, Yes
    }

    /** Wynik okna dialogowego z polem do wpisania. */
    interface IVEExtInfo {

        EVEDialogResult getDialogResult();

        String getResultText();
    }

    void lockEditor();

    void unlockEditor();

    void closeEditor();

    void setMessage(String message);

    void showErrorMessage(String message);

    void lockCancel();

    void unlockCancel();

    boolean isCanceled();

    /**
     * Pytanie tak/nie. Gdy abortSignal nie jest null, a jego shouldBreak() zwróci true, okno
     * zamyka się bez odpowiedzi (wynik nie ma wtedy znaczenia).
     */
    boolean getYesNo(String question, AbortSignal abortSignal, ACTION_DESTINATION destination);

    /** Odczyt ścieżki 2 karty magnetycznej; null, gdy brak. */
    String getMSRTrack2(String prompt);

    /**
     * Okno z polem do wpisania tekstu lub liczby (inputMode) o długości do maxLength znaków,
     * zamykane po timeoutSeconds sekundach; null, gdy okno nie zostało pokazane.
     */
    IVEExtInfo getExtInfo(EVEDialogType dialogType, String title, String prompt, String initialValue,
                          EVEInputMode inputMode, int maxLength, int timeoutSeconds,
                          EVEAuthorityLevel authorityLevel, String hint);
}
