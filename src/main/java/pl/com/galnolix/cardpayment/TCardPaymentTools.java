/*
 * Static helpers shared by the payment flows, with no state of their own. processCashback decides
 * whether to ask, reads the cashier's entry, converts it to a two-decimal amount and checks it
 * against the limit. The print methods send slips either straight to the printer or into the
 * receipt container. printDailyReport shows a message before printing the report.
 */
package pl.com.galnolix.cardpayment;

import java.math.BigDecimal;

import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.IEFTPrintableData;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.PRINT_MODE;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.PRINT_TYPE;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.REPORT_MODE;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData.TEFTDailyReportPrintableData;
import unnamed.Bcd;
import unnamed.Decimal;

/**
 * Wspólne kroki płatności kartą: pytanie o wypłatę gotówki i wydruki.
 */
public class TCardPaymentTools {

    /**
     * Przy sprzedaży, gdy ustawienia dopuszczają wypłatę gotówki (maxCashback większe od zera),
     * pyta kasjera o jej kwotę.
     *
     * @return wpisana kwota albo null, gdy bez wypłaty gotówki
     */
    public static Decimal processCashback(ICardPaymentVisualEditorListener listener, ICardPaymentEditor editor,
                                          Decimal maxCashback) throws ECardPaymentException {
        // Refunds, reports and other directions never ask, and neither does a sale whose limit is
        // null or zero.
        if (editor.getDirection() != CP_Direction.CPD_Sale || maxCashback == null || maxCashback.isZero()) {
            return null;
        }
        ICardPaymentVisualEditorListener.IVEExtInfo info = listener.getExtInfo(
                ICardPaymentVisualEditorListener.EVEDialogType.OkCancel, "Płatność kartą",
                "Podaj kwotę wypłaty gotówki (pusta - bez wypłaty)", "",
                ICardPaymentVisualEditorListener.EVEInputMode.Num, 10, 60,
                ICardPaymentVisualEditorListener.EVEAuthorityLevel.OPERATOR, null);
        // No dialog, Cancel or an empty entry all mean no cashback. Any other result, Ok or Yes,
        // goes on to parsing.
        if (info == null || info.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Cancel
                || info.getResultText() == null || info.getResultText().isBlank()) {
            return null;
        }
        Decimal cashback;
        try {
            // A comma is accepted as the decimal sign and the value is turned into minor units, so
            // 12,5 becomes 12.5, then 1250, then 12.50. Text that is not a number, more than two
            // decimal places such as 1.234, or a value beyond int range throws here and is
            // reported as an invalid amount.
            cashback = Bcd.fromInt(new BigDecimal(info.getResultText().trim().replace(',', '.'))
                    .movePointRight(2).intValueExact());
        } catch (RuntimeException e) {
            throw new ECardPaymentException("Nieprawidłowa kwota wypłaty gotówki: " + info.getResultText());
        }
        // An entered zero is treated like an empty entry.
        if (cashback.isZero()) {
            return null;
        }
        // Negative values and values above the limit are rejected. With a limit of 200.00,
        // entering 250 gives 250.00 and throws.
        if (cashback.compareTo(maxCashback) > 0 || cashback.compareTo(Bcd.fromInt(0)) < 0) {
            throw new ECardPaymentException("Kwota wypłaty gotówki poza dozwolonym zakresem (do " + maxCashback.format("0.00") + " zł).");
        }
        return cashback;
    }

    /** Potwierdzenie na drukarkę albo, gdy tak mówi mode, do pojemnika wydruków paragonu. */
    public static void print(PRINT_MODE mode, PRINT_TYPE type, ICardPaymentPrinter printer,
                             ICardPaymentPrintContainer container, IEFTPrintableData data,
                             ICardPaymentVisualEditorListener listener) throws ECardPaymentPrinterException {
        // Any mode other than CONTAINER, including null, prints at once as an original, not a
        // copy.
        if (mode == PRINT_MODE.CONTAINER) {
            container.add(type, data);
            listener.setMessage("Potwierdzenie zostanie wydrukowane z paragonem.");
        } else {
            printer.print(type, data, false);
        }
    }

    /** Potwierdzenie od razu na drukarkę; copy oznacza kopię (np. ostatniej transakcji). */
    public static void print(PRINT_TYPE type, ICardPaymentPrinter printer, IEFTPrintableData data, boolean copy)
            throws ECardPaymentPrinterException {
        printer.print(type, data, copy);
    }

    public static void printDailyReport(ICardPaymentVisualEditorListener listener, ICardPaymentPrinter printer,
                                        TEFTDailyReportPrintableData data, REPORT_MODE mode)
            throws ECardPaymentPrinterException {
        listener.setMessage("Trwa wydruk raportu zamknięcia dnia...");
        printer.printReport(data, mode);
    }
}
