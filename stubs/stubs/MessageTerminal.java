// Stand-in for the message card terminal (a device this machine lacks); see the class comment below.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import pl.com.galnolix.serialport.ISerialPort;

/**
 * Stand-in for the message card terminal (the POS's second card terminal), seen through its serial port:
 * it replaces the device. It speaks the line format of unnamed.MessageTerminalConnection (a message a line,
 * its type first, fields after '|'; B2, S2 and B4 carry the CRC32 of the request they answer). It answers
 * only after a pairing with its own key; a transaction asks the POS's state (B2), waits for a presented
 * card, asks the questions that the card and operation need (K2 last four digits of a swiped card,
 * K1 signature check, K3 refund password), authorizes against the card's funds (cashback up to its own
 * limit) and reports the result (S2), then ends the session (B4) when approved. It keeps a journal for
 * the last transaction (C) and the day closing (R1, operation 20); a cancel (A1) stops a pending transaction.
 */
public class MessageTerminal implements ISerialPort {

    /** A customer's card: its number, the funds on its account, whether it needs a signature, whether it was swiped. */
    public static class Card {
        private final String number;
        private final boolean signature;
        private final boolean swiped;
        private BigDecimal funds;

        public Card(String number, String funds, boolean signature, boolean swiped) {
            this.number = number;
            this.funds = new BigDecimal(funds);
            this.signature = signature;
            this.swiped = swiped;
        }

        public BigDecimal getFunds() {
            return funds;
        }

        String masked() {
            return "****" + number.substring(number.length() - 4);
        }
    }

    private record Entry(String type, String number, BigDecimal amount, String cashback, String card,
                         boolean approved, String text) {
    }

    private static final Charset CHARSET = Charset.forName("windows-1250");

    private final String pairingKey;
    private final String refundPassword;
    private final BigDecimal maxCashback;
    private final LinkedBlockingQueue<Byte> output = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private final List<Entry> journal = new ArrayList<>();
    private volatile boolean open;
    private volatile boolean unplugged;
    private boolean paired;
    /** The request line that B2, S2 and B4 answer. */
    private String request;
    /** Fields of the pending T1 request, or null. */
    private String[] pending;
    private boolean stateKnown;
    private Card card;
    /** Questions {type, text, expected answer, decline reason}; null until the card is read. */
    private Deque<String[]> questions;
    private String[] asked;
    private String posState = "";
    private int closedEntries;
    private int dayNumber;
    private String dayReport = "";

    public MessageTerminal(String pairingKey, String refundPassword, String maxCashback) {
        this.pairingKey = pairingKey;
        this.refundPassword = refundPassword;
        this.maxCashback = new BigDecimal(maxCashback);
    }

    /** The customer presents a card: it is read at once or when the next transaction needs it. */
    public synchronized void presentCard(Card card) {
        this.card = card;
        proceed();
    }

    /** The cable is pulled: the port fails from now on. */
    public void unplug() {
        unplugged = true;
        open = false;
    }

    public synchronized String getDayReport() {
        return dayReport;
    }

    /** The POS's state last received (B3). */
    public synchronized String getPosState() {
        return posState;
    }

    @Override
    public void open() throws IOException {
        if (unplugged) {
            throw new IOException("Terminal odłączony");
        }
        open = true;
    }

    @Override
    public void close() {
        open = false;
    }

    @Override
    public synchronized void write(byte[] data) throws IOException {
        check();
        for (byte b : data) {
            if (b == '\n') {
                handle(new String(input.toByteArray(), CHARSET));
                input.reset();
            } else {
                input.write(b);
            }
        }
    }

    @Override
    public int read(byte[] buffer, int timeoutMillis) throws IOException {
        check();
        Byte next;
        try {
            next = output.poll(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
        int count = 0;
        while (next != null) {
            buffer[count++] = next;
            next = count < buffer.length ? output.poll() : null;
        }
        return count;
    }

    private void check() throws IOException {
        if (!open) {
            throw new IOException(unplugged ? "Terminal odłączony" : "Port zamknięty");
        }
    }

    private void handle(String line) {
        String[] f = line.split("\\|", -1);
        switch (f[0]) {
            case "P1" -> {
                request = line;
                if (pairingKey.equals(f[1])) {
                    paired = true;
                    emit("I1", "Sparowano z kasą~" + f[4]);
                    result(true, "", "Sparowano");
                } else {
                    result(false, "", "Błędny klucz parowania");
                }
            }
            case "T1" -> {
                if (paired && pending == null) {
                    pending = f;
                    request = line;
                    stateKnown = false;
                    emit("B2", crc(line));
                }
            }
            case "B3" -> {
                posState = f[2];
                if (pending != null && !stateKnown && f[1].equals(crc(request))) {
                    request = line;
                    stateKnown = true;
                    proceed();
                }
            }
            case "K1", "K2", "K3" -> {
                if (asked != null && asked[0].equals(f[0])) {
                    String[] question = asked;
                    asked = null;
                    if (question[2].equals(f[1])) {
                        proceed();
                    } else {
                        finish(false, "", question[3]);
                    }
                }
            }
            case "A1" -> {
                if (pending != null) {
                    finish(false, "", "Transakcja przerwana przez kasjera");
                }
            }
            case "R1" -> {
                if (paired && "20".equals(f[1])) {
                    closeDay();
                }
            }
            default -> {
            }
        }
    }

    private void proceed() {
        if (pending == null || !stateKnown || asked != null) {
            return;
        }
        String type = pending[1];
        if ("C".equals(type)) {
            if (journal.isEmpty()) {
                result(false, "", "Brak transakcji w dzienniku terminala");
            } else {
                Entry last = journal.get(journal.size() - 1);
                emit("I1", String.format("%s nr %s: %s zł, karta %s~%s", last.type, last.number, last.amount,
                        last.card, last.text));
                result(true, last.cashback, "Ostatnia transakcja");
            }
            return;
        }
        if (card == null) {
            emit("I1", "Zbliż, włóż lub~przeciągnij kartę");
            return;
        }
        if (questions == null) {
            emit("I1", "Karta " + card.masked());
            questions = new ArrayDeque<>();
            if ("Z".equals(type)) {
                questions.add(new String[] {"K3", "Podaj hasło zwrotu", refundPassword, "Błędne hasło zwrotu"});
            }
            if (card.swiped) {
                questions.add(new String[] {"K2", "Podaj 4 ostatnie cyfry karty", card.number.substring(card.number.length() - 4),
                        "Cyfry niezgodne z numerem karty"});
            }
            if (card.signature && "S".equals(type)) {
                questions.add(new String[] {"K1", "Czy podpis klienta jest zgodny z podpisem na karcie?", "T", "Podpis niezgodny"});
            }
        }
        asked = questions.poll();
        if (asked != null) {
            emit(asked[0], asked[1]);
            return;
        }
        BigDecimal amount = new BigDecimal(pending[4]);
        if ("Z".equals(type)) {
            card.funds = card.funds.add(amount);
            finish(true, "", "Zwrot zaakceptowany");
            return;
        }
        BigDecimal cashback = "1".equals(pending[6]) && !pending[5].isEmpty() ? new BigDecimal(pending[5]).min(maxCashback) : null;
        BigDecimal total = cashback == null ? amount : amount.add(cashback);
        if (total.compareTo(card.funds) > 0) {
            finish(false, "", "Brak środków na koncie");
            return;
        }
        card.funds = card.funds.subtract(total);
        finish(true, cashback == null ? "" : cashback.toPlainString(), "Transakcja zaakceptowana");
    }

    /** Ends the pending transaction with its journal entry; the card goes back to the customer. */
    private void finish(boolean approved, String cashback, String text) {
        journal.add(new Entry(pending[1], pending[2], new BigDecimal(pending[4]), cashback,
                card == null ? "" : card.masked(), approved, text));
        card = null;
        questions = null;
        asked = null;
        result(approved, cashback, text);
    }

    private void result(boolean approved, String cashback, String text) {
        pending = null;
        emit("S2", crc(request), approved ? "0" : "1", cashback, text);
        if (approved) {
            emit("B4", crc(request));
        }
    }

    private void closeDay() {
        int sales = 0;
        int refunds = 0;
        BigDecimal salesTotal = BigDecimal.ZERO;
        BigDecimal refundsTotal = BigDecimal.ZERO;
        for (Entry entry : journal.subList(closedEntries, journal.size())) {
            if (entry.approved && "S".equals(entry.type)) {
                sales++;
                salesTotal = salesTotal.add(entry.amount);
            } else if (entry.approved && "Z".equals(entry.type)) {
                refunds++;
                refundsTotal = refundsTotal.add(entry.amount);
            }
        }
        closedEntries = journal.size();
        dayReport = String.format("Zamknięcie dnia nr %d: sprzedaż %d na %s zł, zwroty %d na %s zł",
                ++dayNumber, sales, salesTotal, refunds, refundsTotal);
    }

    private void emit(String... fields) {
        for (byte b : (String.join("|", fields) + "\n").getBytes(CHARSET)) {
            output.add(b);
        }
    }

    private static String crc(String line) {
        CRC32 crc = new CRC32();
        crc.update(line.getBytes(CHARSET));
        return String.format("%08X", crc.getValue());
    }
}
