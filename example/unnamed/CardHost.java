/*
 * Answers the payment library's calls for one operation. The same object serves as the editor that
 * supplies the direction, the amount and fixed POS numbers, as the screen listener and as the
 * printer. The terminal reports results through setAcceptance, setDeclinedMessage and
 * setTransactionNumber. These land in package-visible fields that the caller reads afterwards, and
 * every other setter and screen call is ignored. Slips and report lines go to standard output.
 */
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData.TEFTDailyReportPrintableData;
import pl.com.galnolix.cardpayment.TEFTPrintableData;

/**
 * The host POS's card-payment form, screen and printer for the example: a cashier who agrees to
 * every question, enters no cashback and prints every slip at once.
 */
class CardHost implements ICardPaymentEditor, ICardPaymentVisualEditorListener, ICardPaymentPrinter {

    final CP_Direction direction;
    final Decimal amount;
    /**
     * False until setAcceptance is called, so an operation that never reports a result reads as
     * not accepted.
     */
    boolean accepted;
    /**
     * Both start empty rather than null. getTransactionNumber then returns an empty number, and
     * appending declined to a message adds nothing when no decline was reported.
     */
    String transactionNumber = "", declined = "";

    CardHost(CP_Direction direction, String amount) {
        this.direction = direction;
        this.amount = Decimals.of(amount);
    }

    public CP_Direction getDirection() { return direction; }
    public Decimal getAmount() { return amount; }
    public int getCashierNumber() { return 1; }
    public int getPOSNumber() { return 1; }
    public String getShopInfo() { return "Stacja paliw"; }
    public int getPOSTransactionNumber() { return 1; }
    public String getTransactionNumber() { return transactionNumber; }
    public String getTransactionDetalis() { return ""; }
    public boolean isBlik() { return false; }
    public void setAcceptance(boolean accepted) { this.accepted = accepted; }
    public void setSessionFinished(boolean finished) { }
    public void setDeclinedMessage(String message) { declined = message; }
    public void setAccountNumber(String accountNumber) { }
    public void setTransactionNumber(String number) { transactionNumber = number; }
    public void setAmountCashback(Decimal cashback) { }

    public void lockEditor() { }
    public void unlockEditor() { }
    public void closeEditor() { }
    public void setMessage(String message) { }
    public void showErrorMessage(String message) { System.out.println("Terminal: błąd: " + message); }
    public void lockCancel() { }
    public void unlockCancel() { }
    public boolean isCanceled() { return false; }
    /**
     * Answers yes at once and ignores the abort signal, so the dialog never waits.
     */
    public boolean getYesNo(String question, AbortSignal abort, ACTION_DESTINATION destination) { return true; }
    public String getMSRTrack2(String prompt) { return null; }

    /**
     * Always reports Cancel, which TCardPaymentTools.processCashback treats as no cashback.
     */
    public IVEExtInfo getExtInfo(EVEDialogType type, String title, String prompt, String initial, EVEInputMode mode,
                                 int maxLength, int timeout, EVEAuthorityLevel level, String hint) {
        return new IVEExtInfo() {
            public EVEDialogResult getDialogResult() { return EVEDialogResult.Cancel; }
            public String getResultText() { return ""; }
        };
    }

    public void freePrinter(boolean cut, boolean printReceipt, String details) { }

    public void print(PRINT_TYPE type, IEFTPrintableData data, boolean copy) {
        // Only TEFTPrintableData slips can be printed; any other IEFTPrintableData fails here with
        // ClassCastException.
        TEFTPrintableData slip = (TEFTPrintableData) data;
        System.out.println("Terminal: wydruk " + type + ", karta " + slip.getCardName() + ", kwota " + slip.getAmountTransaction() + " gr");
    }

    public void printReport(TEFTDailyReportPrintableData data, REPORT_MODE mode) {
        data.getLines().forEach(line -> System.out.println("Raport: " + line));
    }
}
