/*
 * Static helpers, with no shared state, that turn received packets into transaction results. They
 * extract the transaction UUID, copy the transaction and account numbers into the editor, get a
 * transaction number from the editor or from an operator prompt, and print approved or declined
 * receipts while logging the packet contents. They also log the daily report header and
 * per-transaction lines while filling TCardPaymentDailyReportData. UUIDs are stored as "0;"
 * followed by the Base64 of their 16 bytes, written by uuidToField and read back by fieldToUuid.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.UUID;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.cardpayment.TCardPaymentTools;
import pl.com.galnolix.cardpayment.TTag;

public class TransactionReceipts {

	/**
	 * Tries to extract transaction UUID from the packet.
	 *
	 * @param packet to analyze
	 * @return transaction UUID from the packet
	 */
	protected static UUID extractUuid(Packet packet) {
		// Returns null only when no DFA1 tag is present, because fieldToUuid never returns null.
		// If there are several DFA1 tags, the last one wins.
		UUID uuid = null;

		for (TTag tag : packet.tags) {
			switch (tag.getField()) {
				case 0xDFA1:
					uuid = fieldToUuid(tag.getValueAsAN());
					break;
			}
		}

		return uuid;
	}

	/**
	 * Reads transaction results from the packet and constructs transaction
	 * editor based on the results.
	 *
	 * @param editor destination editor for the transaction results
	 * @param packet received with transaction results
	 */
	protected static void applyTransactionFields(ICardPaymentEditor editor, Packet packet) {

		// A missing DF03 gives the editor "0", and a missing DF09 gives an empty account number.
		int transactionNumber = 0;
		String accountNumber = "";

		for (TTag tag : packet.tags) {
			switch (tag.getField()) {
				case 0xDF03:
					transactionNumber = tag.getValueAsBCDI();
					break;
				case 0xDF09:
					accountNumber = tag.getValueAsAN();
					break;

			}
		}

		editor.setAccountNumber(accountNumber);
		editor.setTransactionNumber(Integer.toString(transactionNumber));
	}

	/**
	 * Reads transaction number or prompts the user for it's value
	 *
	 * @param visualListener for prompting transaction number
	 * @param editor destination editor
	 * @return transaction number
	 * @throws ECardPaymentException
	 */
	public static int requestTransactionNumber(ICardPaymentVisualEditorListener visualListener, ICardPaymentEditor editor) throws ECardPaymentException {

		// A result of 0, whether stored in the editor or the fallback passed to toInt, triggers
		// the operator prompt.
		int transactionNumber = NumberUtils.toInt(editor.getTransactionNumber(), 0);

		//jesli nie bedzie numeru transakcji, wyswietl okno dialogowe
		if (transactionNumber == 0) {

			//dialogi sa cykliczne, czyli nie wyjdziemy z transakcji wcisnieciem X
			ICardPaymentVisualEditorListener.IVEExtInfo externalInfo;
			// Only a null result or a result of Ok, Cancel or Yes ends the loop, so any other
			// dialog result reopens the prompt.
			do {
				externalInfo
						= visualListener.
						getExtInfo(ICardPaymentVisualEditorListener.EVEDialogType.OkCancel,
								"Płatność kartą", "Podaj numer transakcji",
								null, ICardPaymentVisualEditorListener.EVEInputMode.Num, 10, 60,
								ICardPaymentVisualEditorListener.EVEAuthorityLevel.OPERATOR, null);

				if (externalInfo == null
						|| externalInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Ok
						|| externalInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Cancel
						|| externalInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Yes) {
					break;
				}
			} while (true);

			// Ok and Yes are accepted, while Cancel or a null result throws.
			if (externalInfo != null && (externalInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Ok
					|| externalInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Yes)) {

				// The typed text is parsed as a Decimal and converted with intValue, so "123"
				// gives 123.
				transactionNumber = Decimals.parse(externalInfo.getResultText()).intValue();
			} else {
				throw new ECardPaymentException("Brak podania numeru transakcji");
			}

		}

		return transactionNumber;
	}

	/**
	 * Returns true on both paths, because a printing failure is logged and shown to the user but
	 * not propagated.
	 */
	protected static boolean printApprovedReceipt(
			ICardPaymentVisualEditorListener listener, AppLogger logger,
			ICardPaymentPrinter printer, ICardPaymentPrintContainer printContainer,
			ICardPaymentPrinter.PRINT_MODE printMode, Packet receivedPacket,
			PacketChannel channel, Decimal moneyAmount, ReceiptBuilder receiptBuilder,
			boolean askSignature, ICardPaymentEditor editor, Decimal cashback) {
		try {
			// Stays "0" when the packet has no DF50 tag, which leads to the NON_APPROVAL branch
			// unless askSignature is set.
			String signatureType = "0";

			// wczytanie typu weryfikacji z pakietu
			for (TTag tag : receivedPacket.tags) {
				switch (tag.getField()) {
					case 0xDF50:
						signatureType = tag.getValueAsAN();
						break;
				}
			}

			// wydruk sformatowanych informacji transakcji
			receiptBuilder.appendTransactionData(receivedPacket, true, cashback);
			// The transaction data was appended to the builder just above, so every branch's
			// build() includes it.
			listener.setMessage("Trwa wydruk paragonu...");
			// Frees the printer with the editor's transaction details before the confirmation is
			// printed.
			printer.freePrinter(false, true, editor.getTransactionDetalis());

			listener.setMessage("Trwa wydruk pokwitowania...");

			// weryfikacja PIN
			if (signatureType.equals("1") && !askSignature) {
				// askSignature takes priority: "1" gives PIN only when askSignature is false, so
				// "1" with askSignature true prints SIGNATURE.
				TCardPaymentTools.print(printMode, ICardPaymentPrinter.PRINT_TYPE.PIN, printer, printContainer, receiptBuilder.build(), listener);
			} // weryfikacja podpisem
			else if (signatureType.equals("5") || askSignature) {
				TCardPaymentTools.print(printMode, ICardPaymentPrinter.PRINT_TYPE.SIGNATURE, printer, printContainer, receiptBuilder.build(), listener);
			} // pozostale przypadki
			else {
				TCardPaymentTools.print(printMode, ICardPaymentPrinter.PRINT_TYPE.NON_APPROVAL, printer, printContainer, receiptBuilder.build(), listener);
			}
			return true;
		} catch (Throwable ex) {
			// Catching Throwable also covers failures in appendTransactionData and build, not only
			// in the printer.
			logger.log(Level.SEVERE, "Wystapił błąd podczas wydruku:", ex);
			listener.showErrorMessage("Transakcja zakończona pomyślnie! Nie udało się tylko wydruk z powodu problemu z drukarką.");
			return true;
		}
	}

	/**
	 * Does nothing unless isDeclined is set. It then logs the time, the reason and every tag, and
	 * prints a DECLINE confirmation.
	 */
	protected static void printDeclinedReceipt(
			ICardPaymentVisualEditorListener listener,
			AppLogger logger, AppLogger errorLogger,
			ICardPaymentPrinter printer, ICardPaymentPrintContainer printContainer,
			boolean isDeclined,
			ICardPaymentPrinter.PRINT_MODE printMode, Packet receivedPacket,
			Packet additionalDataPacket, ReceiptBuilder receiptBuilder,
			String declineReason) {

		if (isDeclined) {

			logger.log(Level.INFO, String.format("TRANSAKCJA ODRZUCONA: {%s}", Clock.now().format("dd.MM.yyyy HH:mm:ss")));
			logger.log(Level.INFO, String.format("POWOD: %s", declineReason));

			// The switch has only a default, so every tag is logged as an uppercase hex field and
			// its numeric value, for example "DF02=...".
			for (TTag tag : receivedPacket.tags) {
				switch (tag.getField()) {
					default:
						logger.log(Level.INFO, String.format("%s=%s", Integer.toHexString(tag.getField()).toUpperCase(), tag.getValueAsN()));
						break;
				}
			}

			// The additional packet is optional. Its DF08 tag is skipped, and a tag whose value
			// cannot be read is silently dropped so that logging continues.
			if (additionalDataPacket != null) {
				for (TTag tag : additionalDataPacket.tags) {
					switch (tag.getField()) {
						case 0xDF08:
							break;
						default:
							try {
								logger.log(Level.INFO, String.format("%s=%s", Integer.toHexString(tag.getField()).toUpperCase(), tag.getValueAsN()));
							} catch (Exception ex) {

							}
							break;
					}
				}
			}

			// The blank line separates this entry from the next in the log.
			logger.log(Level.INFO, "");

			//wydruk potwierdzenia odmowy
			receiptBuilder.setDeclineReason(declineReason);
			try {
				// Only ECardPaymentPrinterException is caught here and logged to errorLogger, and
				// any other exception reaches the caller.
				printer.freePrinter(false, false, "");
				TCardPaymentTools.print(printMode, ICardPaymentPrinter.PRINT_TYPE.DECLINE, printer, printContainer, receiptBuilder.build(), listener);
			} catch (ECardPaymentPrinterException ex) {
				errorLogger.log(Level.SEVERE, "Wystapił błąd podczas wydruku potwierdzenia odmowy: " + ex.toString());
			}
		}
	}

	/**
	 * For each DF54 tag, logs its value and a column header that matches the format of
	 * printTransactionReport lines, and sets the report date to now. A packet without DF54 logs
	 * nothing and leaves the date unchanged.
	 */
	protected static void printBalanceReport(AppLogger logger,
			Packet receivedPacket, TCardPaymentDailyReportData dailyData) {
		for (TTag tag : receivedPacket.tags) {
			switch (tag.getField()) {
				case 0xDF54:
					logger.log(Level.INFO, String.format("STAN ZBILANSOWANIA SALD: {%d}", tag.getValueAsBCDI()));
					logger.log(Level.INFO, "");
					logger.log(Level.INFO, "                                                         +-- DF51");
					logger.log(Level.INFO, "                                                         |+- DF50");
					logger.log(Level.INFO, "                           + DF53                        ||+ DF52");
					logger.log(Level.INFO, " DF03                 DF09 | DF07                   DF02 ||| DF01  DF04");
					logger.log(Level.INFO, "------+-------------------+-+--------------+------------+---+----+------");

					dailyData.setDate(Clock.now());
					break;
			}
		}
	}

	protected static void printTransactionReport(AppLogger logger,
			Packet receivedPacket, TCardPaymentDailyReportData dailyData) {
		String cardType = "";
		String transDate = "";
		String cardNbr = "";
		String cardholderVerificationMethodResult = "";
		String cardDataInputModeIndicator = "";
		String cardholderVerificationMethodResult1 = "";
		String authorisationSourceCode = "";
		int transTypeVerification = 0;
		int transNumber = 0;
		double transSum = 0;

		// Missing tags leave the defaults below, and each call adds one new transaction to
		// dailyData.
		TCardPaymentDailyReportData.TDailyReportTransaction transData = new TCardPaymentDailyReportData.TDailyReportTransaction();
		Decimal transAmount = Decimals.ZERO;
		Decimal transCashback = Decimals.ZERO;

		for (TTag tag : receivedPacket.tags) {
			switch (tag.getField()) {
				case 0xDF03: // Numer transakcji
					transNumber = tag.getValueAsBCDI();
					transData.setTransactionNumber(Integer.toString(tag.getValueAsBCDI()));
					break;
				case 0xDF01:
					transTypeVerification = tag.getValueAsBCDI();
					// Codes 1 and 8 map to SALE, 2 to SALE_CANCEL and 3 to REFUND, and any other
					// code leaves the type unset.
					if (transTypeVerification == 1/*"SALE"*/
							|| transTypeVerification == 8 /*ClosingSlip*/) {
						transData.setType(TCardPaymentDailyReportData.TransactionType.SALE);

					} else if (transTypeVerification == 2/*"SALE_CANCEL"*/) {

						transData.setType(TCardPaymentDailyReportData.TransactionType.SALE_CANCEL);
					} else if (transTypeVerification == 3/*"REFUND"*/) {
						transData.setType(TCardPaymentDailyReportData.TransactionType.REFUND);
					}

					break;
				case 0xDF02:
					// DF02 is read twice: as a double for the log column and as a Decimal for the
					// stored amount.
					transSum = tag.getValueAsBCD().doubleValue();
					transAmount = tag.getValueAsBCD();
					break;
				case 0xDF04:
					cardType = tag.getValueAsAN();
					break;
				case 0xDF50:
					cardholderVerificationMethodResult = tag.getValueAsAN();

					break;
				case 0xDF51:
					cardDataInputModeIndicator = tag.getValueAsAN();

					break;
				case 0xDF52:
					cardholderVerificationMethodResult1 = tag.getValueAsAN();
					break;
				case 0xDF07:
					transDate = tag.getValueAsN();
					try {
						// If parsing fails, the error is logged and the date is left unset, while
						// the raw string still appears in the log line.
						transData.setDate(Clock.parse("yyyyMMddHHmmss", tag.getValueAsN()));
					} catch (Exception ex) {
						logger.log(Level.SEVERE, "Error parsing date (yyMMddHHmmss): " + tag.getValueAsN());
					}
					break;
				// The position of default in the switch has no effect, because every case ends
				// with break.
				default:
					break;
				case 0xDF09:
					cardNbr = tag.getValueAsAN();
					transData.setCardNumber(tag.getValueAsAN());
					break;
				case 0xDF55:
					transData.setCardName(tag.getValueAsAN());
					break;
				case 0xDF0C:
					transCashback = tag.getValueAsBCD();
					transData.setCashback(tag.getValueAsBCD());
					break;
				case 0xDF53:
					authorisationSourceCode = tag.getValueAsAN();
					break;
				case 0xDF08: // numer terminala

					dailyData.setTID(tag.getValueAsN());
					break;
				case 0xDF56: // numer commerce
					dailyData.setMID(tag.getValueAsAN());
					break;
			}
		}

		//tutaj dodanie transakcji do dziennego raportu transakcji
		if (!transAmount.isZero()) {
			// The stored amount is the total minus cashback, so 100.00 with cashback 20.00 gives
			// 80.00. A zero total leaves the amount unset.
			transData.setAmount(transAmount.subtract(transCashback));
		}

		// Both begin and end are set to this transaction's number on every call.
		dailyData.setReceiptBegin(Integer.toString(transNumber));
		dailyData.setReceiptEnd(Integer.toString(transNumber));
		dailyData.addTransaction(transData);

		//wypisanie
		logger.log(Level.INFO, String.format("%6d %19s %1s %14s %12.2f %1s%1s%1s %4s %6s", transNumber, cardNbr, authorisationSourceCode,
				transDate, transSum, cardDataInputModeIndicator, cardholderVerificationMethodResult, cardholderVerificationMethodResult1, transTypeVerification, cardType));
	}

	// Pomocnicze metody do zapisu UUID
	protected static String joinFields(String vendorName, String applicationName, String applicationVersion) {
		// Semicolons are removed from each part, so the result always splits into exactly three
		// fields, for example "A;B", "app", "1" gives "AB;app;1".
		return vendorName.replaceAll(";", "") + ";"
				+ applicationName.replaceAll(";", "") + ";"
				+ applicationVersion.replaceAll(";", "");
	}

	protected static String uuidToField(UUID uuid) {
		// Sixteen bytes encode to 24 Base64 characters with padding, so the field is 26 characters
		// long.
		return ("0;" + encodeUuid(uuid)).replaceAll("\n", "").replaceAll("\r", "");
	}

	protected static UUID fieldToUuid(String field) {
		String str = field;
		// The "0;" prefix is optional, so a bare Base64 string is accepted too.
		if (str.startsWith("0;")) {
			str = str.substring(2);
		}

		UUID res;
		try {
			res = decodeUuid(str);
		} catch (Exception e) {// W razie błędu deserializacji zwracamy losowe UUID
			// Invalid Base64 or input shorter than 16 bytes ends up here, so the result is never
			// null, but a bad field yields an unrelated UUID. Bytes after the first 16 are
			// ignored.
			res = UUID.randomUUID();
		}
		return res;
	}

	private static String encodeUuid(UUID uuid) {
		// The most significant half is written first in big-endian order, the same order in which
		// decodeUuid reads it back.
		ByteBuffer buffer = ByteBuffer.wrap(new byte[16]);
		buffer.putLong(uuid.getMostSignificantBits());
		buffer.putLong(uuid.getLeastSignificantBits());
		return Base64.getEncoder().encodeToString(buffer.array());
	}

	private static UUID decodeUuid(String str) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(Base64.getDecoder().decode(str));
		long high = byteBuffer.getLong();
		long low = byteBuffer.getLong();
		return new UUID(high, low);
	}

}
