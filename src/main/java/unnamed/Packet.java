/*
 * Parses a raw received frame into its direction, module, operation, body text and tags, and keeps
 * the channel it came from. Byte 0 is not examined. Bytes 1 to 3 hold the direction, 4 to 5 the
 * module and 6 to 7 the operation, byte 8 must be FS, the body runs from byte 9 up to the next FS,
 * and tags fill the rest except the last two bytes. A short frame, an unknown code or a missing
 * separator throws ECardPaymentException, so a Packet that is constructed has every field set.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.TTag;

public class Packet {

	final MessageDirection direction;
	final ModuleId module;
	final OperationCode operation;
	final String body;
	final TTag[] tags;
	final PacketChannel channel;

	Packet(PacketChannel channel, byte[] b) throws ECardPaymentException {
		this.channel = channel;

		// Sprawdzenie minimalnej długości
		if (b.length < 12) {
			// Twelve is nine header bytes, one FS closing an empty body, and two trailing bytes.
			throw new ECardPaymentException("Nieprawidłowa długość odebranego pakietu");
		}

		String sDirection = NumberUtils.decodeText(NumberUtils.bytesToString(b, 1, 3));
		if (sDirection.equals("UP0")) {
			direction = MessageDirection.UP0_toTerminal;
		} else if (sDirection.equals("UP1")) {
			direction = MessageDirection.UP1_toPC;
		} else {
			throw new ECardPaymentException("Nieprawidłowy nagłówek (UP0/UP1): " + sDirection);
		}

		// Module and operation are two-character codes, and any code not listed is rejected
		// instead of defaulting.
		String sModule = NumberUtils.decodeText(NumberUtils.bytesToString(b, 4, 2));
		if (sModule.equals("00")) {
			module = ModuleId.tt_00TerminalManagementModule;
		} else if (sModule.equals("01")) {
			module = ModuleId.tt_01CardPayment;
		} else if (sModule.equals("02")) {
			module = ModuleId.tt_02Fleet;
		} else if (sModule.equals("04")) {
			module = ModuleId.tt_04EVoucher;
		} else if (sModule.equals("05")) {
			module = ModuleId.tt_05TransKasa;
		} else if (sModule.equals("06")) {
			module = ModuleId.tt_06Server;
		} else if (sModule.equals("07")) {
			module = ModuleId.tt_07Loyalty;
		} else if (sModule.equals("08")) {
			module = ModuleId.tt_08Bill;
		} else if (sModule.equals("09")) {
			module = ModuleId.tt_09Coupon;
		} else if (sModule.equals("10")) {
			module = ModuleId.tt_10GiftCard;
		} else {
			throw new ECardPaymentException("Nieprawidłowy identyfikator zadania w pakiecie: " + sModule);
		}

		String sOperation = NumberUtils.decodeText(NumberUtils.bytesToString(b, 6, 2));
		if (sOperation.equals("01")) {
			operation = OperationCode.op_01StartApplication;
		} else if (sOperation.equals("51")) {
			operation = OperationCode.op_51EndTransaction;
		} else if (sOperation.equals("52")) {
			operation = OperationCode.op_52Progress;
		} else if (sOperation.equals("53")) {
			operation = OperationCode.op_53BatchInfo;
		} else if (sOperation.equals("54")) {
			operation = OperationCode.op_54AdditionalData;
		} else if (sOperation.equals("55")) {
			operation = OperationCode.op_55RaportHeadline;
		} else if (sOperation.equals("56")) {
			operation = OperationCode.op_56RaportData;
		} else if (sOperation.equals("70")) {
			operation = OperationCode.op_70CashierDialog;
		} else if (sOperation.equals("71")) {
			operation = OperationCode.op_71CashierDialogResult;
		} else {
			throw new ECardPaymentException("Nieprawidłowy typ operacji w pakiecie: " + sOperation);
		}

		// FS
		if (b[8] != PacketChannel.FS) {
			// Index 8 is the ninth byte, which is the first byte after the operation code.
			throw new ECardPaymentException("Ósmym znakiem pakietu nie jest FS");
		}

		// Pole parametru
		StringBuilder sBody = new StringBuilder();
		// Each byte is cast straight to char, and the body ends at the next FS or at the end of
		// the array.
		for (int i = 9; (i < b.length) && (b[i] != PacketChannel.FS); i++) {
			sBody.append((char) b[i]);
		}
		body = sBody.toString();

		ArrayList<TTag> alTags = new ArrayList<TTag>();

		// Skips the 9 header bytes, the body and its closing FS, so a body "AB" in a 20-byte frame
		// puts the tags at 12 with length 6.
		final int nTagsOffset = 10 + sBody.length();
		final int nTagsLength = b.length - nTagsOffset - 2;
		// With no tag bytes, tags becomes an empty array, not null.
		if (nTagsLength > 0) {
			// The tag region is converted through string forms back into bytes before the tags are
			// parsed.
			final String sTagsValueAsN = NumberUtils.bytesToString(b, nTagsOffset, nTagsLength);
			final String sTagsValueAsANS = NumberUtils.toAnsString(sTagsValueAsN);
			final byte[] tagBytes = NumberUtils.toBytes(sTagsValueAsANS);
			// Each step advances by the parsed tag's full encoded length, so consecutive tags are
			// read back to back.
			for (int i = 0; i < tagBytes.length;) {
				TTag tTag = TTag.createReceived(tagBytes, i);
				alTags.add(tTag);
				i += tTag.getBytes().length;
			}
		}
		tags = alTags
				.toArray(new TTag[alTags.size()]);
	}
}
