package unnamed;

import lombok.Setter;

/**
 * Zlecenie transakcji dla terminala wiadomości: S - sprzedaż, Z - zwrot, C - ostatnia transakcja.
 */
@Setter
class TransactionRequest implements TerminalMessage {

    private String transactionType = "";
    private String transactionNumber = "";
    private String posNumber = "";
    private String amount = "";
    private String cashbackAmount = "";
    /** "1" - z wypłatą gotówki, "0" - bez. */
    private String cashbackFlag = "1";
    private String currency = "";
    private String additionalData = "";
    private String additionalReference = "";

    @Override
    public String serialize() {
        return String.join("|", "T1", transactionType, transactionNumber, posNumber, amount, cashbackAmount,
                cashbackFlag, currency, additionalData, additionalReference);
    }
}
