/*
 * Reads the amount, converted amount, currency precision, currency symbol and exchange rate from a
 * received packet's tags, asks the customer a yes/no question through the listener, and then,
 * unless the abort signal has fired, builds a reply packet through the channel. The reply carries
 * the received DF5A and DF5B tags back together with a DF5D answer tag. Callers run it and then
 * read getResponse(), which is null if the run was aborted or has not happened.
 */
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TTag;

public class CurrencyConfirmation implements Runnable {

	private Packet packet;
	private PacketChannel channel;
	private ICardPaymentVisualEditorListener listener;
	private AbortSignal abortSignal;
	/**
	 * Stays null when abortSignal.shouldBreak() is true after the dialog, so callers must check
	 * for null.
	 */
	private byte[] response = null;

	public CurrencyConfirmation(ICardPaymentVisualEditorListener listener, PacketChannel channel, Packet packet,
			AbortSignal abortSignal) {
		this.listener = listener;
		this.channel = channel;
		this.packet = packet;
		this.abortSignal = abortSignal;
	}

	@Override
	public void run() {
		Decimal moneyAmount = Decimals.ZERO;
		Decimal moneyAmountAfterExchange = Decimals.ZERO;
		int precision = 0;
		String symbol = "";
		Decimal rate = Decimals.ZERO;
		TTag tagDF5A = null;
		TTag tagDF5B = null;
		// Tags that are absent keep the defaults above (zero, empty symbol, null tags), and a
		// repeated tag overwrites the earlier one.
		for (TTag tag : packet.tags) {
			switch (tag.getField()) {
				case 0xDF02: // Kwota w PLN do zapłaty
					// The value is in hundredths, so digits 12345 become 123.45.
					moneyAmount = Decimals.parse(tag.getValueAsN()).divide(Decimals.HUNDRED, 2);
					break;
				case 0xDF5A:
					tagDF5A = tag;
					break;
				case 0xDF5B:
					tagDF5B = tag;
					break;
				case 0xDF91: // Precyzja waluty
					precision = tag.getValueAsBCDI();
					break;
				case 0xDF92: // Symbol waluty
					symbol = tag.getValueAsAN();
					break;
				case 0xDF90: // Kwota po przewalutowaniu
					// Kept unscaled here and divided by 10^precision only when the dialog text is
					// built.
					moneyAmountAfterExchange = Decimals.parse(tag.getValueAsN());
					break;
				case 0xDF93: // kurs wymiany, pierwsza cyfra to liczba miejsc po przecinku
					// The first digit is the number of decimal places, for example 412345 gives
					// decimals 4 and digits 12345, which is 1.2345.
					String rateDigits = Integer.toString(tag.getValueAsBCDI());
					int decimals = Integer.parseInt(rateDigits.substring(0, 1));
					rate = Decimals.parse(rateDigits.substring(1, rateDigits.length()))
							.divide(Decimals.valueOf(Math.pow(10, decimals)), decimals);
					break;
			}
		}
		// The converted amount is scaled by precision, so 4567 with precision 2 is shown as 45.67.
		boolean cardCurrency = listener.getYesNo("Czy płatność w walucie karty?\n" + "Kwota transakcji: " + moneyAmount.format("0.00") + " PLN\n" + "Kurs wymiany: " + rate.toString() + "\n" + "Kwota transakcji po przewalutowaniu: " + moneyAmountAfterExchange.divide(Decimals.valueOf(Math.pow(10, precision)), precision).format("0.00") + " " + symbol, this.abortSignal, ICardPaymentVisualEditorListener.ACTION_DESTINATION.CUSTOMER);
		listener.setMessage("Przetwarzanie...");
		// The abort check comes after the dialog, so a dialog that was interrupted produces no
		// response.
		if (!abortSignal.shouldBreak()) {
			if (cardCurrency) {
				// The two branches differ only in the third argument, which is 2 for the card
				// currency and 1 otherwise.
				TTag tagAnswer = TTag.createBCDIValue((byte) 0xDF, (byte) 0x5D, 2, 1);
				// tagDF5A and tagDF5B are passed as received and are null if the packet lacked
				// them.
				response = channel.buildPacket(MessageDirection.UP0_toTerminal, ModuleId.tt_01CardPayment, OperationCode.op_71CashierDialogResult, "", tagDF5A, tagDF5B, tagAnswer);
			} else {
				TTag tagAnswer = TTag.createBCDIValue((byte) 0xDF, (byte) 0x5D, 1, 1);
				response = channel.buildPacket(MessageDirection.UP0_toTerminal, ModuleId.tt_01CardPayment, OperationCode.op_71CashierDialogResult, "", tagDF5A, tagDF5B, tagAnswer);
			}
		}
	}

	public byte[] getResponse() {
		return response;
	}
}
