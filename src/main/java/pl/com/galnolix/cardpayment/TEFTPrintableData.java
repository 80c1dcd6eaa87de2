/*
 * Holds the values of one card-payment slip and carries no logic. Lombok generates a getter and
 * setter for every field, keeping the field's spelling: amountTransaction is read by
 * getAmountTransaction and DCC_ConversionRate by getDCC_ConversionRate. Text fields start empty,
 * so their getters return an empty string until set. The Decimal and Date fields start null and
 * the int fields start at 0.
 */
package pl.com.galnolix.cardpayment;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import unnamed.Decimal;

/**
 * Dane potwierdzenia płatności kartą, które drukarka programu kasowego drukuje.
 */
@Getter
@Setter
public class TEFTPrintableData implements ICardPaymentPrinter.IEFTPrintableData {

    /**
     * The transaction amount is an int, unlike the Decimal cashback and conversion amounts.
     */
    private int amountTransaction;
    private String POSCashierName = "";
    private int POSNumber;
    private String POSShopInfo = "";
    private int POSTransactionNumber;
    private String transactionType = "";
    private String EMV_AID = "";
    private String cardName = "";
    private int STAN;
    private int transactionNumber;
    private String approvalCode = "";
    private Date dateTimeTransaction;
    private String cardAcceptorTerminalIdentification = "";
    private String primaryAccountNumber_Receipt = "";
    private Decimal cashbackAmountAuthorized;
    private String cardDataInputModeIndicator = "";
    private String authorizationSourceCode = "";
    private String cardAcceptorIdentificationCodeMID = "";
    private String referenceCode = "";
    private String DCC_CurrencyShortcut = "";
    private Decimal DCC_ConversionRate;
    private String DCC_ConversionMarkUpText = "";
    private String DCC_ConversionMarkUp = "";
    private Date dateExpiration;
    private String cardHolderVerificationIndicator = "";
    private Decimal DCC_CurrencyAmount;
    private String DCC_Statement = "";
    private String DCC_Service = "";
    private Decimal DCC_ConversionCommision;
    private String EMV_TC = "";
    private String EMV_ARQC = "";
    private String EMV_AAC = "";
    private int batchNumber;
    private String commercialCode = "";
    private String messageReceipt = "";
    private String responseCode = "";
}
