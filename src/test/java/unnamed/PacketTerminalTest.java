package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData.TEFTDailyReportPrintableData;
import pl.com.galnolix.cardpayment.TEFTPrintableData;
import pl.com.galnolix.serialport.ISerialPort;
import stubs.PacketCardTerminal;

@Timeout(60)
class PacketTerminalTest {

    final PacketCardTerminal terminal = new PacketCardTerminal();
    final Settings settings = new Settings();
    /** Printed slips as "TYPE" or "TYPE copy", with their data. */
    final List<String> printed = new ArrayList<>();
    final List<TEFTPrintableData> slips = new ArrayList<>();
    final List<TEFTDailyReportPrintableData> reports = new ArrayList<>();
    final List<String> messages = new ArrayList<>();
    final List<String> questions = new ArrayList<>();
    /** Every byte the POS wrote to the terminal. */
    final StringBuilder sent = new StringBuilder();
    final ISerialPort port = new ISerialPort() {
        public void open() { terminal.open(); }
        public void close() { terminal.close(); }
        public void write(byte[] data) throws IOException {
            sent.append(new String(data, StandardCharsets.ISO_8859_1));
            terminal.write(data);
        }
        public int read(byte[] buffer, int timeoutMillis) throws IOException { return terminal.read(buffer, timeoutMillis); }
    };
    /** Answers to getExtInfo; none left means Cancel. */
    final Deque<String> entered = new ArrayDeque<>();
    /** The customer's answer to the card-currency question; null: no answer until the dialog is aborted. */
    Boolean customerAnswer = true;

    PacketTerminalTest() {
        settings.set("cardTerminal.receiveTimeout", "1000");
        settings.set("cardTerminal.sendTimeout", "500");
        settings.set("cardTerminal.connectTimeout", "500");
    }

    static class Editor implements ICardPaymentEditor {
        final CP_Direction direction;
        final Decimal amount;
        boolean blik, accepted, finished;
        String transactionNumber = "", declined, account;
        Decimal cashback;

        Editor(CP_Direction direction, String amount) {
            this.direction = direction;
            this.amount = Decimals.of(amount);
        }

        public CP_Direction getDirection() { return direction; }
        public Decimal getAmount() { return amount; }
        public int getCashierNumber() { return 3; }
        public int getPOSNumber() { return 1; }
        public String getShopInfo() { return "Stacja 1"; }
        public int getPOSTransactionNumber() { return 77; }
        public String getTransactionNumber() { return transactionNumber; }
        public String getTransactionDetalis() { return "Paliwo"; }
        public boolean isBlik() { return blik; }
        public void setAcceptance(boolean accepted) { this.accepted = accepted; }
        public void setSessionFinished(boolean finished) { this.finished = finished; }
        public void setDeclinedMessage(String message) { declined = message; }
        public void setAccountNumber(String accountNumber) { account = accountNumber; }
        public void setTransactionNumber(String number) { transactionNumber = number; }
        public void setAmountCashback(Decimal cashback) { this.cashback = cashback; }
    }

    final ICardPaymentVisualEditorListener listener = new ICardPaymentVisualEditorListener() {
        public void lockEditor() { }
        public void unlockEditor() { }
        public void closeEditor() { }
        public void setMessage(String message) { messages.add(message); }
        public void showErrorMessage(String message) { messages.add(message); }
        public void lockCancel() { }
        public void unlockCancel() { }
        public boolean isCanceled() { return false; }
        public String getMSRTrack2(String prompt) { return null; }

        public boolean getYesNo(String question, AbortSignal abort, ACTION_DESTINATION destination) {
            questions.add(question);
            if (destination == ACTION_DESTINATION.CASHIER) {
                return true;
            }
            while (customerAnswer == null && !abort.shouldBreak()) {
                Utils.sleep(20);
            }
            return customerAnswer != null && customerAnswer;
        }

        public IVEExtInfo getExtInfo(EVEDialogType type, String title, String prompt, String initial, EVEInputMode mode,
                                     int maxLength, int timeout, EVEAuthorityLevel level, String hint) {
            String text = entered.poll();
            return new IVEExtInfo() {
                public EVEDialogResult getDialogResult() { return text == null ? EVEDialogResult.Cancel : EVEDialogResult.Ok; }
                public String getResultText() { return text; }
            };
        }
    };

    final ICardPaymentPrinter printer = new ICardPaymentPrinter() {
        public void freePrinter(boolean cut, boolean printReceipt, String details) { }

        public void print(PRINT_TYPE type, IEFTPrintableData data, boolean copy) {
            printed.add(type + (copy ? " copy" : ""));
            slips.add((TEFTPrintableData) data);
        }

        public void printReport(TEFTDailyReportPrintableData data, REPORT_MODE mode) {
            reports.add(data);
        }
    };

    Editor pay(CP_Direction direction, String amount) {
        Editor editor = new Editor(direction, amount);
        run(editor);
        return editor;
    }

    void run(Editor editor) {
        CardPaymentServiceFactory.create(port, settings, printer, (type, data) -> fail("kontener"),
                        new AppLogger("test"), new AppLogger("test.report"), false, "", new PosSettings(), "1.0", "ST1")
                .createTransaction(listener).executePayment(editor);
        assertTrue(editor.finished);
    }

    TEFTPrintableData lastSlip() {
        return slips.get(slips.size() - 1);
    }

    @Test
    void saleWithPinCardIsApprovedAndPrintsThePinSlip() {
        Editor editor = pay(CP_Direction.CPD_Sale, "50.00");

        assertTrue(editor.accepted, editor.declined);
        assertEquals("1", editor.transactionNumber);
        assertEquals("************1111", editor.account);
        assertNull(editor.cashback);
        assertEquals(List.of("PIN"), printed);
        assertEquals(5000, lastSlip().getAmountTransaction());
        assertEquals("VISA", lastSlip().getCardName());
        assertFalse(lastSlip().getEMV_TC().isEmpty());
        assertTrue(sent.toString().contains("DF0B020077"), "the register's transaction number 77 in DF0B");
    }

    @Test
    void saleWithCashbackBySignatureCardPrintsTheSignatureSlip() {
        settings.set("cardTerminal.cashbackMax", "200");
        terminal.card = PacketCardTerminal.Card.SIGNATURE;
        entered.add("20,00");
        Editor editor = pay(CP_Direction.CPD_Sale, "50.00");

        assertTrue(editor.accepted, editor.declined);
        assertEquals(0, Decimals.of("20.00").compareTo(editor.cashback));
        assertEquals(List.of("SIGNATURE"), printed);
        assertEquals(5000, lastSlip().getAmountTransaction());
        assertEquals(0, Decimals.of("20.00").compareTo(lastSlip().getCashbackAmountAuthorized()));

        entered.add("500");
        Editor tooMuch = pay(CP_Direction.CPD_Sale, "50.00");
        assertFalse(tooMuch.accepted);
        assertTrue(tooMuch.declined.startsWith("Kwota wypłaty gotówki poza"), tooMuch.declined);
    }

    @Test
    void blikSaleIsApproved() {
        Editor editor = new Editor(CP_Direction.CPD_Sale, "12.34");
        editor.blik = true;
        run(editor);

        assertTrue(editor.accepted, editor.declined);
        assertTrue(messages.contains("Wprowadzanie kodu BLIK."));
    }

    @Test
    void refundAndReversalsCheckedAgainstTheTerminalJournal() {
        assertTrue(pay(CP_Direction.CPD_Sale, "40.00").accepted);
        assertTrue(pay(CP_Direction.CPD_Refund, "10.00").accepted);

        entered.add("1");
        Editor reversal = pay(CP_Direction.CPD_Reversal, "40.00");
        assertTrue(reversal.accepted, reversal.declined);

        Editor again = new Editor(CP_Direction.CPD_Reversal, "40.00");
        again.transactionNumber = "1";
        run(again);
        assertEquals("Próba unieważnienia transakcji już unieważnionej.", again.declined);

        entered.add("2");
        assertEquals("Niezgodna kwota unieważnienia (inna niż kwota unieważnianej transakcji)",
                pay(CP_Direction.CPD_Reversal, "11.00").declined);
        entered.add("99");
        assertEquals("Brak unieważnianej transakcji (nieprawidłowy STAN).", pay(CP_Direction.CPD_Reversal, "1.00").declined);

        Editor canceled = pay(CP_Direction.CPD_Reversal, "40.00");
        assertFalse(canceled.accepted);
        assertEquals("Brak podania numeru transakcji", canceled.declined);
    }

    @Test
    void declinedTransactionsGiveTheMessageAndADeclineSlip() {
        terminal.card = PacketCardTerminal.Card.REFUSED_BY_BANK;
        Editor refused = pay(CP_Direction.CPD_Sale, "30.00");
        assertFalse(refused.accepted);
        assertEquals("Transakcja odrzucona. Przez centrum autoryzacyjne.", refused.declined);
        assertEquals("", refused.account);
        assertEquals(List.of("DECLINE"), printed);
        assertEquals(refused.declined, lastSlip().getMessageReceipt());
        assertFalse(lastSlip().getEMV_AAC().isEmpty());

        terminal.card = PacketCardTerminal.Card.WRONG_PIN;
        assertEquals("Transakcja odrzucona przez host autoryzacyjny z powodu wpisania niepoprawnego PIN karty.",
                pay(CP_Direction.CPD_Sale, "30.00").declined);

        settings.set("cardTerminal.cashbackMax", "100");
        terminal.card = PacketCardTerminal.Card.NO_CASHBACK;
        entered.add("10");
        assertTrue(pay(CP_Direction.CPD_Sale, "30.00").declined.contains("braku obsługi sprzedaży z wypłatą gotówki"));
        assertEquals(List.of("DECLINE", "DECLINE", "DECLINE"), printed);
    }

    @Test
    void packetRefusesShortFramesAndUnknownHeaders() throws Exception {
        PacketChannel channel = new PacketChannel(terminal, new AppLogger("test"), 100, 100, 100, 0, false, true);
        byte[] frame = channel.buildPacket(MessageDirection.UP1_toPC, ModuleId.tt_01CardPayment, OperationCode.op_52Progress, "3");
        Packet packet = new Packet(channel, frame);
        assertEquals(OperationCode.op_52Progress, packet.operation);
        assertEquals("3", packet.body);

        assertThrows(ECardPaymentException.class, () -> new Packet(channel, "\u0002UP101\u001c\u0003".getBytes(StandardCharsets.ISO_8859_1)));
        frame[3] = '7';
        assertThrows(ECardPaymentException.class, () -> new Packet(channel, frame));
    }

    @Test
    void dayClosingFetchesEveryRecordWritesTheXmlAndPrintsTheReport(@TempDir Path dir) throws Exception {
        settings.set("cardTerminal.reportDirectory", dir.toString());
        pay(CP_Direction.CPD_Sale, "20.00");
        pay(CP_Direction.CPD_Sale, "30.00");
        pay(CP_Direction.CPD_Refund, "5.00");
        terminal.loseNext(56);

        Editor report = pay(CP_Direction.CPD_DayReport, "0");

        assertTrue(report.accepted, report.declined);
        assertEquals(List.of("Nie zgadza się liczba odebranych transakcji raportu. Czy chcesz powtórzyć odczyt raportu?"), questions);
        File[] files = dir.toFile().listFiles();
        assertEquals(1, files.length);
        String xml = Files.readString(files[0].toPath());
        assertEquals(3, xml.split("<Transakcja ").length - 1, xml);
        assertTrue(xml.contains("tid=\"12345678\"") && xml.contains("typ=\"REFUND\""), xml);
        assertTrue(xml.contains("pierwszyParagon=\"1\"") && xml.contains("ostatniParagon=\"3\""), xml);
        List<String> lines = reports.get(0).getLines();
        assertTrue(lines.contains("Transakcje: 1 - 3"), lines.toString());
        assertTrue(lines.contains(String.format("%-12s %4d %12s", "SALE", 2, "50.00")), lines.toString());
        assertTrue(messages.contains("Pobieranie raportu zamknięcia dnia zakończone."));
    }

    @Test
    void lastTransactionIsReprintedWithTheSlipTypeFromDf50() {
        terminal.card = PacketCardTerminal.Card.SIGNATURE;
        pay(CP_Direction.CPD_Sale, "15.00");
        printed.clear();

        Editor last = pay(CP_Direction.CPD_LastTransaction, "0");

        assertTrue(last.accepted, last.declined);
        assertEquals(List.of("SIGNATURE copy"), printed);
        assertEquals(1500, lastSlip().getAmountTransaction());
        assertEquals(1, lastSlip().getTransactionNumber());

        terminal.card = PacketCardTerminal.Card.REFUSED_BY_BANK;
        pay(CP_Direction.CPD_Sale, "15.00");
        printed.clear();
        pay(CP_Direction.CPD_LastTransaction, "0");
        assertEquals(List.of("NON_APPROVAL copy"), printed);
    }

    @Test
    void cardCurrencyQuestionSettlesInTheCustomersChoice() {
        terminal.card = PacketCardTerminal.Card.FOREIGN;
        assertTrue(pay(CP_Direction.CPD_Sale, "100.00").accepted);
        assertTrue(questions.get(0).contains("Kurs wymiany: 0.2300"), questions.get(0));
        assertEquals("EUR", lastSlip().getDCC_CurrencyShortcut());
        assertEquals(0, Decimals.of("23.00").compareTo(lastSlip().getDCC_CurrencyAmount()));

        customerAnswer = false;
        assertTrue(pay(CP_Direction.CPD_Sale, "100.00").accepted);
        assertNull(lastSlip().getDCC_CurrencyAmount());
        assertEquals(2, terminal.getDialogAnswers());

        customerAnswer = null;
        terminal.dialogTimeout = 300;
        assertTrue(pay(CP_Direction.CPD_Sale, "100.00").accepted);
        assertNull(lastSlip().getDCC_CurrencyAmount());
        assertEquals(2, terminal.getDialogAnswers());
    }

    @Test
    void lostAnswerIsAcceptedOnlyWhenTheTerminalsGuidMatches() {
        terminal.loseNext(51);
        Editor editor = pay(CP_Direction.CPD_Sale, "25.00");
        assertTrue(editor.accepted, editor.declined);
        assertEquals("1", editor.transactionNumber);
        assertTrue(questions.get(0).startsWith("Wystapił błąd podczas przetwarzania operacji."));

        terminal.loseNext(1);
        Editor lost = pay(CP_Direction.CPD_Sale, "25.00");
        assertFalse(lost.accepted);
        assertTrue(lost.declined.contains("inne GUID"), lost.declined);
    }
}
