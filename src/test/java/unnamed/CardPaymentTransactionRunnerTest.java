/*
 * Runs whole card-payment transactions through CardPaymentSession against a simulated message
 * terminal. Each test builds a Pos that serves as both the payment form and the screen, passes it
 * through createTransaction and executePayment, and then checks the acceptance flag, the declined
 * text and the shown messages. It also checks the terminal's balances, journal and day report.
 * Most tests pair first with the key set in setUp. The last test swaps in a hand-written serial
 * port to feed a reply that does not match the request.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.serialport.ISerialPort;
import stubs.MessageTerminal;

/**
 * Each test method fails if it runs longer than 40 seconds, so a transaction stuck waiting on the
 * terminal ends the run instead of hanging it.
 */
@Timeout(40)
class CardPaymentTransactionRunnerTest {

    /** The POS's payment form and screen, answering the questions from its queue. */
    static class Pos implements ICardPaymentEditor, ICardPaymentVisualEditorListener {
        final CP_Direction direction;
        final Decimal amount;
        /**
         * Answers are handed out in order, one per getExtInfo dialog. Once the deque is empty,
         * poll returns null, so the dialog still reports Ok but with null text.
         */
        final Deque<String> answers = new ArrayDeque<>();
        /**
         * Copy-on-write lists let messages be added while a transaction runs and still be read by
         * the test afterwards.
         */
        final List<String> messages = new CopyOnWriteArrayList<>();
        final List<String> errors = new CopyOnWriteArrayList<>();
        /**
         * Runs on every setMessage call; tests replace it to cancel or unplug the terminal when a
         * given prompt appears.
         */
        Consumer<String> onMessage = message -> { };
        /**
         * volatile so a value set from the setMessage hook is seen by whatever thread calls
         * isCanceled.
         */
        volatile boolean canceled;
        boolean accepted;
        String declined = "";
        Decimal cashback;

        Pos(CP_Direction direction, String amount, String... answers) {
            this.direction = direction;
            this.amount = Decimals.parse(amount);
            this.answers.addAll(List.of(answers));
        }

        public CP_Direction getDirection() { return direction; }
        public Decimal getAmount() { return amount; }
        public int getCashierNumber() { return 1; }
        public int getPOSNumber() { return 2; }
        public String getShopInfo() { return ""; }
        public int getPOSTransactionNumber() { return 7; }
        public String getTransactionNumber() { return ""; }
        public String getTransactionDetalis() { return ""; }
        public boolean isBlik() { return false; }
        public void setAcceptance(boolean accepted) { this.accepted = accepted; }
        public void setSessionFinished(boolean finished) { }
        public void setDeclinedMessage(String message) { declined = message; }
        public void setAccountNumber(String accountNumber) { }
        public void setTransactionNumber(String transactionNumber) { }
        public void setAmountCashback(Decimal cashback) { this.cashback = cashback; }
        public void lockEditor() { }
        public void unlockEditor() { }
        public void closeEditor() { }
        public void setMessage(String message) { messages.add(message); onMessage.accept(message); }
        public void showErrorMessage(String message) { errors.add(message); }
        public void lockCancel() { }
        public void unlockCancel() { }
        public boolean isCanceled() { return canceled; }
        public boolean getYesNo(String question, AbortSignal signal, ACTION_DESTINATION destination) { return true; }
        public String getMSRTrack2(String prompt) { return null; }

        public IVEExtInfo getExtInfo(EVEDialogType type, String title, String prompt, String initial, EVEInputMode mode,
                                     int maxLength, int timeout, EVEAuthorityLevel level, String hint) {
            // Taken once, when the dialog opens, so each dialog consumes exactly one answer
            // however often its result text is read.
            String answer = answers.poll();
            return new IVEExtInfo() {
                public EVEDialogResult getDialogResult() { return EVEDialogResult.Ok; }
                public String getResultText() { return answer; }
            };
        }
    }

    private final Settings settings = new Settings();
    /**
     * The first argument matches the pairingKey set in setUp, and the second is the password the
     * refund test answers with. The third is the most cashback the terminal pays out, 100 in the
     * cashback test.
     */
    private final MessageTerminal terminal = new MessageTerminal("K3Y-42", "tajne", "100.00");
    /**
     * Card holding 1000.00, the balance that the sale and refund checks start from.
     */
    private final MessageTerminal.Card card = new MessageTerminal.Card("4111000011111234", "1000.00", false, false);
    private CardPaymentSession session;

    @BeforeEach
    void setUp() {
        settings.set("messageTerminal.pollTime", "50");
        settings.set("messageTerminal.pairingKey", "K3Y-42");
        settings.set("messageTerminal.cashbackMax", "500");
        session = new CardPaymentSession(terminal, settings, new AppLogger("test"));
    }

    private Pos run(Pos pos) {
        // The same Pos is passed as the transaction's visual listener and as the payment editor,
        // so questions, messages and results all land in one object.
        session.createTransaction(pos).executePayment(pos);
        return pos;
    }

    private void pair() {
        assertTrue(run(new Pos(ICardPaymentEditor.CP_Direction.CPD_Pairing, "0")).accepted);
    }

    @Test
    void pairingRefusesAWrongKeyAndAcceptsTheTerminalsKey() {
        // A key different from the terminal's must be refused without acceptance. Restoring the
        // key then pairs normally on the same session.
        settings.set("messageTerminal.pairingKey", "zly");
        Pos refused = run(new Pos(ICardPaymentEditor.CP_Direction.CPD_Pairing, "0"));
        assertFalse(refused.accepted);
        assertEquals("Błędny klucz parowania", refused.declined);

        settings.set("messageTerminal.pairingKey", "K3Y-42");
        pair();
    }

    @Test
    void saleWithCashbackAsksTheCardsQuestionsAndKeepsTheTerminalState() {
        pair();
        MessageTerminal.Card checked = new MessageTerminal.Card("4111000011115678", "1000.00", true, true);
        terminal.presentCard(checked);
        // 150 declared, the terminal pays out its limit of 100; then the last four digits of the swiped card
        Pos pos = run(new Pos(ICardPaymentEditor.CP_Direction.CPD_Sale, "50.00", "150", "5678"));

        assertTrue(pos.accepted, pos.declined);
        // Worked numbers: funds of 1000.00, minus the 50.00 sale, minus the 100.00 actually paid
        // out, leave 850.00. Because 100 differs from the declared 150, exactly one error message
        // is shown.
        assertEquals(0, pos.cashback.compareTo(Decimals.parse("100")));
        assertEquals(List.of("Kwota CashBack inna niż zadeklarowana"), pos.errors);
        assertEquals(new BigDecimal("850.00"), checked.getFunds());
        // The terminal's state after the sale is stored in settings under TERMINAL_STATE_KEY. A
        // new session built on those settings loads the same bytes into terminalState, even with
        // an unrelated terminal.
        assertEquals(terminal.getPosState(), settings.get(CardPaymentUtils.TERMINAL_STATE_KEY, ""));
        CardPaymentSession next = new CardPaymentSession(new MessageTerminal("", "", "0"), settings, new AppLogger("test"));
        assertArrayEquals(NumberUtils.toBytes(terminal.getPosState()), next.terminalState);
    }

    @Test
    void refundAsksForThePasswordAndReturnsTheAmount() {
        pair();
        terminal.presentCard(card);
        // The single answer is the terminal's password; the 20.00 refund raises the card from
        // 1000.00 to 1020.00.
        Pos pos = run(new Pos(ICardPaymentEditor.CP_Direction.CPD_Refund, "20.00", "tajne"));

        assertTrue(pos.accepted, pos.declined);
        assertEquals(new BigDecimal("1020.00"), card.getFunds());
    }

    @Test
    void lastTransactionComesFromTheTerminalsJournal() {
        pair();
        terminal.presentCard(card);
        assertTrue(run(new Pos(ICardPaymentEditor.CP_Direction.CPD_Sale, "12.50", "")).accepted);
        Pos pos = run(new Pos(ICardPaymentEditor.CP_Direction.CPD_LastTransaction, "0"));

        assertTrue(pos.accepted, pos.declined);
        // The journal line carries the POS transaction number 7 from getPOSTransactionNumber and
        // the card's last four digits, 1234.
        assertTrue(pos.messages.contains("S nr 7: 12.50 zł, karta ****1234\nTransakcja zaakceptowana"), pos.messages::toString);
        assertEquals("Transakcja zakończona.", pos.messages.get(pos.messages.size() - 1));
    }

    @Test
    void dayClosingClosesTheTerminalsDay() {
        pair();
        terminal.presentCard(card);
        assertTrue(run(new Pos(ICardPaymentEditor.CP_Direction.CPD_Sale, "12.50", "")).accepted);
        assertTrue(run(new Pos(ICardPaymentEditor.CP_Direction.CPD_DayReport, "0")).accepted);

        // One 12.50 sale and no refunds since pairing give day report number 1 with those totals.
        assertEquals("Zamknięcie dnia nr 1: sprzedaż 1 na 12.50 zł, zwroty 0 na 0 zł", terminal.getDayReport());
    }

    @Test
    void cashierCancelsWhileTheTerminalWaitsForACard() {
        pair();
        Pos pos = new Pos(ICardPaymentEditor.CP_Direction.CPD_Sale, "30.00", "");
        // Cancels once a prompt containing "kartę" is shown. No card is presented, so the terminal
        // is still waiting when isCanceled turns true.
        pos.onMessage = message -> pos.canceled |= message.contains("kartę");
        run(pos);

        assertFalse(pos.accepted);
        assertEquals("Transakcja przerwana przez kasjera", pos.declined);
    }

    @Test
    void lostConnectionFailsTheSale() {
        pair();
        Pos pos = new Pos(ICardPaymentEditor.CP_Direction.CPD_Sale, "30.00", "");
        pos.onMessage = message -> {
            if (message.contains("kartę")) {
                terminal.unplug();
            }
        };
        run(pos);

        assertFalse(pos.accepted);
        assertEquals("Brak połączenia z terminalem", pos.declined);
        // After the connection is lost, the next transaction offers no last transaction.
        assertFalse(session.createTransaction(pos).isLastTransactionAvailable());
    }

    @Test
    void resultThatDoesNotAnswerTheRequestFailsTheSale() {
        LinkedBlockingQueue<Byte> replies = new LinkedBlockingQueue<>();
        ISerialPort port = new ISerialPort() {
            public void open() { }
            public void close() { }
            public void write(byte[] data) {
                // Only a request starting with T1 gets a reply, and that reply is tagged S2, which
                // the session must reject as not answering the request.
                if (NumberUtils.convert(data).startsWith("T1")) {
                    for (byte b : NumberUtils.convert("S2|00000000|0||Transakcja zaakceptowana\n")) {
                        replies.add(b);
                    }
                }
            }
            // Returns one queued byte per call, or sleeps the full timeout and returns zero bytes
            // when nothing is queued.
            public int read(byte[] buffer, int timeoutMillis) {
                Byte next = replies.poll();
                if (next == null) {
                    NumberUtils.sleep(timeoutMillis);
                    return 0;
                }
                buffer[0] = next;
                return 1;
            }
        };
        // Replaces the session from setUp so this port is used; this session is never paired.
        session = new CardPaymentSession(port, settings, new AppLogger("test"));
        Pos pos = run(new Pos(ICardPaymentEditor.CP_Direction.CPD_Sale, "30.00", ""));

        assertFalse(pos.accepted);
        assertEquals("Odpowiedź terminala (S2) nie dotyczy wysłanego zlecenia", pos.declined);
    }
}
