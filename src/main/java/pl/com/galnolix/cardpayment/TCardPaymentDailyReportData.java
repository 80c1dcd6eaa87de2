/*
 * Accumulates one day-closing report through setters and addTransaction, then renders it in two
 * ways. Lombok generates setters for the non-final fields except receiptBegin, whose setter is
 * written here. saveXML writes a root element with the report attributes and one child per
 * transaction to a timestamped file. getAsPrintableData builds text lines with a count and sum per
 * transaction type.
 */
package pl.com.galnolix.cardpayment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import lombok.Setter;
import unnamed.Bcd;
import unnamed.Clock;
import unnamed.Decimal;

/**
 * Raport zamknięcia dnia terminala: jego transakcje, identyfikatory terminala i punktu oraz zakres
 * numerów; zapisywany do pliku XML i drukowany.
 */
@Setter
public class TCardPaymentDailyReportData {

    /**
     * Declaration order sets the order of the summary lines in getAsPrintableData.
     */
    public enum TransactionType {
        SALE, SALE_CANCEL, REFUND
    }

    /** Jedna transakcja raportu. */
    @Setter
    public static class TDailyReportTransaction {
        /**
         * These fields have setters only, and the enclosing class reads them directly. The
         * empty-string defaults keep unset text attributes empty in the XML.
         */
        private String transactionNumber = "";
        private TransactionType type;
        private String cardNumber = "";
        private String cardName = "";
        private Decimal cashback;
        private Decimal amount;
        private Clock date;
    }

    /** Wiersze wydruku raportu. */
    public static class TEFTDailyReportPrintableData {
        /**
         * Wraps the list in an unmodifiable view. getAsPrintableData passes a list it keeps no
         * reference to, so the lines cannot change afterwards.
         */
        private final List<String> lines;

        TEFTDailyReportPrintableData(List<String> lines) {
            this.lines = Collections.unmodifiableList(lines);
        }

        public List<String> getLines() {
            return lines;
        }
    }

    private final String header;
    private Clock date;
    private String TID = "";
    private String MID = "";
    private String receiptBegin = "";
    private String receiptEnd = "";
    private final List<TDailyReportTransaction> transactions = new ArrayList<>();

    public TCardPaymentDailyReportData(String header) {
        this.header = header;
    }

    /** Początek zakresu: pierwszy podany numer raportu; kolejne rekordy przesuwają tylko koniec. */
    public void setReceiptBegin(String receiptBegin) {
        // Relies on the empty initial value and keeps only the first argument. Calls with 0005,
        // 0006 and 0007 leave the begin at 0005, while the generated setReceiptEnd keeps the last,
        // 0007. The argument must not be null, or the next call fails on isEmpty.
        if (this.receiptBegin.isEmpty()) {
            this.receiptBegin = receiptBegin;
        }
    }

    public void addTransaction(TDailyReportTransaction transaction) {
        transactions.add(transaction);
    }

    /** Zapisuje raport do pliku raport_RRRRMMDD_GGMMSS.xml w katalogu directory. */
    public File saveXML(File directory) throws Exception {
        // Without a set date the current time is used. The same Date also names the file, so the
        // attribute and the file name agree.
        Date reportDate = date != null ? date.toDate() : new Date();
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElement("RaportZamknieciaDnia");
        root.setAttribute("naglowek", header);
        root.setAttribute("data", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(reportDate));
        root.setAttribute("tid", TID);
        root.setAttribute("mid", MID);
        root.setAttribute("pierwszyParagon", receiptBegin);
        root.setAttribute("ostatniParagon", receiptEnd);
        document.appendChild(root);
        for (TDailyReportTransaction t : transactions) {
            Element element = document.createElement("Transakcja");
            element.setAttribute("numer", t.transactionNumber);
            element.setAttribute("typ", t.type == null ? "" : t.type.name());
            element.setAttribute("data", t.date == null ? "" : t.date.format("yyyy-MM-dd HH:mm:ss"));
            element.setAttribute("karta", t.cardNumber);
            element.setAttribute("nazwaKarty", t.cardName);
            // A missing amount or cashback is written as 0.00, and a missing type or date as an
            // empty string.
            element.setAttribute("kwota", t.amount == null ? "0.00" : t.amount.format("0.00"));
            element.setAttribute("cashback", t.cashback == null ? "0.00" : t.cashback.format("0.00"));
            root.appendChild(element);
        }
        directory.mkdirs();
        // The name resolves only to the second, so two reports with the same time get the same
        // file name.
        File file = new File(directory, "raport_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(reportDate) + ".xml");
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(document), new StreamResult(file));
        return file;
    }

    public TEFTDailyReportPrintableData getAsPrintableData() {
        List<String> lines = new ArrayList<>();
        lines.add(header);
        lines.add("RAPORT ZAMKNIĘCIA DNIA");
        lines.add("Data: " + (date == null ? "" : date.format("dd.MM.yyyy HH:mm:ss")));
        lines.add("TID: " + TID + "  MID: " + MID);
        lines.add("Transakcje: " + receiptBegin + " - " + receiptEnd);
        // Emits a line for every type, including types with no transactions, which show 0 and
        // 0.00.
        for (TransactionType type : TransactionType.values()) {
            int count = 0;
            Decimal sum = Bcd.fromInt(0);
            for (TDailyReportTransaction t : transactions) {
                if (t.type == type) {
                    count++;
                    // A transaction with no amount still counts but adds nothing to the sum.
                    if (t.amount != null) {
                        sum = sum.add(t.amount);
                    }
                }
            }
            // Example: two SALE transactions of 100.00 and 50.00 give SALE padded to 12
            // characters, the count 2 right-aligned in 4 and 150.00 right-aligned in 12.
            lines.add(String.format("%-12s %4d %12s", type.name(), count, sum.format("0.00")));
        }
        return new TEFTDailyReportPrintableData(lines);
    }
}
