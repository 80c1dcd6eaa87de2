/*
 * Two-digit operation codes that PacketChannel.buildPacket writes into the frame header after the
 * direction and module codes.
 */
package unnamed;

/** Operacja pakietu (dwie cyfry w nagłówku). */
enum OperationCode {
    op_01StartApplication("01"), op_51EndTransaction("51"), op_52Progress("52"), op_53BatchInfo("53"),
    op_54AdditionalData("54"), op_55RaportHeadline("55"), op_56RaportData("56"), op_70CashierDialog("70"),
    op_71CashierDialogResult("71");

    final String code;

    OperationCode(String code) {
        this.code = code;
    }
}
