/*
 * Fills a TEFTPrintableData receipt for a card operation, first from the POS editor and then from
 * the tag list of a terminal packet. appendTransactionData reads each tag into either a local
 * value or a receipt field, depending on forPOS and on whether cashback was given. After the loop
 * it derives the amount, DCC text, composite approval code and EMV cryptogram field.
 * setDeclineReason and build work on the same receipt instance, so their order relative to
 * appendTransactionData matters.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.IEFTPrintableData;
import pl.com.galnolix.cardpayment.TEFTPrintableData;
import pl.com.galnolix.cardpayment.TTag;

/**
 * Starts from editor values. appendTransactionData then overwrites them from the terminal's tags.
 */
public class ReceiptBuilder {
	/**
	 * The single receipt object shared by every method and returned by build. Repeated
	 * appendTransactionData calls update it rather than starting a new one.
	 */
	TEFTPrintableData printableData = new TEFTPrintableData();
	/**
	 * Set by each appendTransactionData call. A non-null value is what allows tag 0xDF0C to be
	 * read.
	 */
	Decimal cashback;
	
	ReceiptBuilder(ICardPaymentEditor editor) {
		// The editor amount is scaled by MINOR_UNIT_FACTOR and printed with no fraction digits
		// before integer parsing, so an amount too large for int fails here.
		printableData.setAmountTransaction(Integer.parseInt(editor.getAmount().multiply(Decimals.MINOR_UNIT_FACTOR).toPlainString(0)));
		printableData.setPOSCashierName(Integer.toString(editor.getCashierNumber()));
		printableData.setPOSNumber(editor.getPOSNumber());
		printableData.setPOSShopInfo(editor.getShopInfo());
		printableData.setPOSTransactionNumber(editor.getPOSTransactionNumber());
		// Every direction other than sale, including refund, is printed as "R".
		printableData.setTransactionType(
				editor.getDirection() == CP_Direction.CPD_Sale ? "S" : "R");
	}
	
	public void appendTransactionData(Packet packet, boolean forPOS, Decimal paramCashback) {

		this.cashback = paramCashback;
		
		String approvalCode = "";
		String cardholderVerificationMethodResult = "";
		String cardholderVerificationMethodResult1="";
		String authorisationSourceCode = "";
		String cryptogram = "";
		int cryptogramInformation = 0; 

		Decimal cashbackCalculated = Decimals.ZERO;
		Decimal amountDCCToSettle = Decimals.ZERO;
		int exponentDCC = 0;
		Decimal dccConversionRatePercentage = Decimals.ZERO;
		String dccCurrency = "";
		String dccExpiryDate = "";
		Decimal amountTransaction = Decimals.ZERO;
		
		// Unknown tags are ignored. EMV tags 0x4F, 0x50, 0x9F26 and 0x9F27 are read only when
		// forPOS is false, most 0xDF tags only when forPOS is true, and 0xDF02, 0xDF0C, 0xDF53 and
		// the DCC tags in both cases.
		for (TTag tlv : packet.tags) {

			int tag = tlv.getField();
			switch (tag) {
				case 0x4F: {
					if (!forPOS) {
						try {
							printableData.setEMV_AID(tlv.getValueAsN());
						} catch (Exception e) {}
					}
					
					break;
				}
				case 0x50: {
					if (!forPOS) {
						try {
							printableData.setCardName(tlv.getValueAsAN());
						} catch (Exception e) {}
					}
					
					break;
				}
				case 0x9F26: {
					if (!forPOS) {
						try {
							cryptogram = tlv.getValueAsN();
						} catch (Exception e) {}
					}
					
					break;
				}
				case 0x9F27: {
					if (!forPOS) {
						try {
							// If the tag is absent or unreadable, the value stays 0, which later
							// selects the AAC field.
							cryptogramInformation = tlv.getValueAsBCDI();
						} catch (Exception e) {}
					}
					
					break;
				}
				case 0xDF02:
					// Only stored here. It replaces the editor amount after the loop, and only
					// when it is non-zero.
					amountTransaction = tlv.getValueAsBCD();
					break;
					
				case 0xDF03: {
					if (forPOS) {
						printableData.setSTAN(tlv.getValueAsBCDI());
						printableData.setTransactionNumber(tlv.getValueAsBCDI());
					}
					
					break;
				}
				
				case 0xDF04: {
					if (forPOS) {
						approvalCode = tlv.getValueAsAN();
						printableData.setApprovalCode(tlv.getValueAsAN());
					}
					
					break;
				}
				case 0xDF07: {
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
					try {
						if (forPOS) {
							printableData.setDateTimeTransaction(format.parse(tlv.getValueAsN()));
						}
					} catch (ParseException e) {}
					
					break;
				}
				case 0xDF08: {
					if (forPOS) {
						printableData.setCardAcceptorTerminalIdentification(Integer.toString(tlv.getValueAsBCDI()));
					}
					
					break;
				}
				case 0xDF09: {
					if (forPOS) {
						printableData.setPrimaryAccountNumber_Receipt(tlv.getValueAsAN());
					}
					
					break;
				}
				// Read whenever a cashback object was passed, even a zero one. The value is later
				// subtracted from the printed amount.
				case 0xDF0C: {
					if (this.cashback != null) {
						cashbackCalculated = tlv.getValueAsBCD();
						printableData.setCashbackAmountAuthorized(tlv.getValueAsBCD());
					}
					
					break;
				}
				case 0xDF50: {
					if (forPOS) {
						cardholderVerificationMethodResult = tlv.getValueAsAN();					
					}
					
					break;
				}
				case 0xDF51: {
					if (forPOS) {
						printableData.setCardDataInputModeIndicator(tlv.getValueAsAN());
					}
					
					break;
				}
				case 0xDF52: {
					if (forPOS) {
						cardholderVerificationMethodResult1=tlv.getValueAsAN();
					}
					
					break;
				}
				case 0xDF53: {
					authorisationSourceCode = tlv.getValueAsAN();
					if (forPOS) {
						printableData.setAuthorizationSourceCode(tlv.getValueAsAN());
					}
					
					break;
				}
				case 0xDF55: {
					// Fills the card name only if nothing set it before, for example an earlier
					// call with forPOS false that read tag 0x50.
					if (forPOS && printableData.getCardName().isEmpty()) {
						printableData.setCardName(tlv.getValueAsAN());
					}
					
					break;
				}
				case 0xDF56: {
					if (forPOS) {
						printableData.setCardAcceptorIdentificationCodeMID(tlv.getValueAsAN());
					}
					
					break;
				}
				case 0xDF58: {
					if (forPOS) {
						printableData.setReferenceCode(tlv.getValueAsAN());
					}
					
					break;
				}
				//DCC
				case 0xDF90:
					// The settlement amount is kept unscaled until after the loop, where tag
					// 0xDF91 supplies the exponent.
					amountDCCToSettle = Decimals.parse(tlv.getValueAsN());
					break;
				case 0xDF91:
					exponentDCC = tlv.getValueAsBCDI();
					break;
				case 0xDF92:
					dccCurrency = tlv.getValueAsAN();
					printableData.setDCC_CurrencyShortcut(tlv.getValueAsAN());
					break;
				case 0xDF93:
					// pierwsza cyfra to liczba miejsc po przecinku kursu
					String rateStr = Integer.toString(tlv.getValueAsBCDI());
					// For example, a tag value of 41234567 gives exp 4 and digits 1234567, so the
					// rate becomes 123.4567 with four decimals.
					int exp = Integer.parseInt(rateStr.substring(0, 1));
					Decimal rate = Decimals.parse(rateStr.substring(1,rateStr.length()));
					
					rate = rate.divide(Decimals.valueOf(Math.pow(10, exp)), exp);
					printableData.setDCC_ConversionRate(rate);
					break;
				case 0xDF94:
					printableData.setDCC_ConversionMarkUpText("MARK-UP OVER THE ECB RATE**:");
					
					// A trailing percent sign is dropped, so "3.5%" is stored as "3.5". The
					// mark-up label is set either way.
					if (tlv.getValueAsAN().endsWith("%")) {
						printableData.setDCC_ConversionMarkUp(tlv.getValueAsAN().substring(0, tlv.getValueAsAN().length() - 1));
					} else {						
						printableData.setDCC_ConversionMarkUp(tlv.getValueAsAN());
					}
					break;
				case 0xDF95:
					try {
						// The yyyyMMdd date is reformatted as dd.MM.yyyy. If parsing fails it
						// stays empty and is printed empty in both DCC texts.
						dccExpiryDate = Clock.parse("yyyyMMdd", tlv.getValueAsN()).format("dd.MM.yyyy");
					} catch (Exception e) {
						
					}
					break;
				default:
					break;
			}				
		}
		
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			// The expiry date is set to this fixed value on every call, whatever the tags contain.
			printableData.setDateExpiration(format.parse("20000101120000"));
		} catch (ParseException e) {}
		
		if (forPOS) {
			printableData.setCardHolderVerificationIndicator(
					cardholderVerificationMethodResult + cardholderVerificationMethodResult1);
		}
		
		// The printed amount excludes cashback. For example, 0xDF02 of 120.00 with 0xDF0C of 20.00
		// prints 100.00, scaled to minor units.
		if (!amountTransaction.isZero()) {
			printableData.setAmountTransaction(Integer.parseInt(amountTransaction.subtract(cashbackCalculated).multiply(Decimals.MINOR_UNIT_FACTOR).toPlainString(0)));
		}
		
		//Informacje o DCC
		if (!amountDCCToSettle.isZero()){
			// For example, a settlement amount of 12345 with exponent 2 becomes 123.45. Tag order
			// does not matter, because this runs after the loop.
			printableData.setDCC_CurrencyAmount(amountDCCToSettle.divide(Decimals.valueOf(Math.pow(10, exponentDCC)), exponentDCC));
			printableData.setDCC_Statement(String.format("* THIS CURRENCY CONVERSION AND EXCHANGE RATE IS PROVIDED BY Polskie ePłatności SA AT %s.\n\n" +
					"** MARK-UP IS SHOWN AS A %% AGAINST THE EXCHANGE RATE PUBLISHED BY THE EUROPEAN CENTRAL BANK FOR REFERENCE ONLY\n\n" +
					"I ACCEPT THAT I HAVE BEEN GIVEN A CHOICE OF CURRENCIES FOR PAYMENT. I ACCEPT THE CONVERSION RATE, THE FINAL AMOUNT AND THAT THE SELECTED TRANSACTION CURRENCY IS \"%s\".", 
					dccExpiryDate, dccCurrency));
			printableData.setDCC_Service(String.format("Polskie ePłatności SA at %s", dccExpiryDate));
			printableData.setDCC_ConversionCommision(Decimals.ZERO);
		}
		
		// Replaces any approval code set in the loop with a composite. For example, "123456",
		// source "1" and CVM parts "A" and "B" give "123456(1)(AB)". With forPOS false only the
		// source code can be filled.
		printableData.setApprovalCode(String.format("%s(%s)(%s%s)", approvalCode, authorisationSourceCode,
			cardholderVerificationMethodResult, cardholderVerificationMethodResult1));

		// The cryptogram goes to exactly one EMV field: 0x28 selects TC, 0x50 selects ARQC, and
		// any other value selects AAC.
		if (cryptogram.length() > 0) {
			if (cryptogramInformation == 0x28) {
				printableData.setEMV_TC(cryptogram);
			}
			else if (cryptogramInformation == 0x50) {
				printableData.setEMV_ARQC(cryptogram);
			}
			else {
				printableData.setEMV_AAC(cryptogram);
			}
		}

		// Batch number, commercial code and response code are reset on every call, whatever the
		// packet holds.
		printableData.setBatchNumber(0);
		printableData.setCommercialCode("");
		// This clears the receipt message on every appendTransactionData, so setDeclineReason must be called after it.
		printableData.setMessageReceipt("");
		printableData.setResponseCode("");
	}
	
	public void setDeclineReason(String message) {
		// Writes the text into the receipt message field, which the next appendTransactionData
		// clears again.
		printableData.setMessageReceipt(message);
	}
	
	IEFTPrintableData build() {
		// Returns the internal object itself, not a snapshot, so later calls on this builder
		// change what the caller holds.
		return printableData;
	}
}
