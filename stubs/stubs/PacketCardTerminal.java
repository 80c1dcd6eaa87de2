/*
 * Stand-in for the packet card terminal on the serial port (replaces the real device).
 * It implements ISerialPort, reads the POS's frames (STX, UP0, module, operation, FS, body, FS,
 * tags as hex text, ETX, check byte), acknowledges them and answers as the terminal would:
 * progress (52), additional data (54), cashier dialog (70/71), report (55/56) and end (51) packets,
 * with result codes computed from the request, the card presented and its own journal.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.serialport.ISerialPort;
import unnamed.Bcd;
import unnamed.Encoding;
import unnamed.NumberUtils;

public class PacketCardTerminal implements ISerialPort {

    /** The card the customer presents: its verification (DF50 "1" PIN, "5" signature) and bank answer. */
    public enum Card {
        PIN("VISA", "4111111111111111", "A0000000031010", "1", 0, null),
        SIGNATURE("MASTERCARD", "5500000000000004", "A0000000041010", "5", 0, null),
        REFUSED_BY_BANK("VISA", "4000000000000002", "A0000000031010", "1", 1, null),
        WRONG_PIN("MAESTRO", "6759000000000005", "A0000000043060", "1", 6, null),
        NO_CASHBACK("VISA", "4000000000000010", "A0000000031010", "1", 0, null),
        FOREIGN("VISA", "4000000000000028", "A0000000031010", "1", 0, "EUR");

        final String name, pan, aid, verification, currency;
        final int bankResult;

        Card(String name, String pan, String aid, String verification, int bankResult, String currency) {
            this.name = name;
            this.pan = pan;
            this.aid = aid;
            this.verification = verification;
            this.bankResult = bankResult;
            this.currency = currency;
        }
    }

    private static final byte STX = 0x02, ETX = 0x03, FS = 0x1c, ACK = 0x06, NAK = 0x15;
    private static final int TID = 12345678;
    private static final String MID = "000000123456";
    /** Złotych per unit of the foreign currency's minor unit: 1 PLN = 0.2300 EUR. */
    private static final int DCC_RATE = 42300;

    /** A journal record. */
    private static class Record {
        int number, type, amount, cashback, result;
        String guid = "", date;
        Card card;
        boolean reversed;
        boolean dcc;
    }

    public volatile Card card = Card.PIN;
    /** How long the terminal waits for the POS's answer to its cashier dialog, in ms. */
    public volatile int dialogTimeout = 30000;
    private int loseOperation = -1;

    private final BlockingQueue<Byte> toPos = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "PacketCardTerminal");
        t.setDaemon(true);
        return t;
    });
    private boolean open;
    private boolean frameComplete;
    private final List<Record> journal = new ArrayList<>();
    private List<Record> closedBatch = new ArrayList<>();
    private Record last;
    private Record pendingDialog;
    private int nextNumber = 1;
    private int dialogAnswers;

    /** The next frame with this operation code (01 a request, 51 an end packet, 56 a record...) is lost. */
    public synchronized void loseNext(int operation) {
        loseOperation = operation;
    }

    /** How many cashier-dialog answers (71) the POS has sent. */
    public synchronized int getDialogAnswers() {
        return dialogAnswers;
    }

    @Override
    public synchronized void open() {
        open = true;
    }

    @Override
    public synchronized void close() {
        open = false;
    }

    @Override
    public synchronized void write(byte[] data) throws IOException {
        if (!open) {
            throw new IOException("Port zamknięty");
        }
        for (byte b : data) {
            if (frameComplete) {
                frame.write(b);
                frameComplete = false;
                received(frame.toByteArray());
                frame.reset();
            } else if (b == STX) {
                frame.reset();
                frame.write(b);
            } else if (frame.size() > 0) {
                frame.write(b);
                frameComplete = b == ETX;
            }
        }
    }

    @Override
    public int read(byte[] buffer, int timeoutMillis) throws IOException {
        try {
            Byte first = toPos.poll(timeoutMillis, TimeUnit.MILLISECONDS);
            if (first == null) {
                return 0;
            }
            buffer[0] = first;
            int n = 1;
            Byte next;
            while (n < buffer.length && (next = toPos.poll()) != null) {
                buffer[n++] = next;
            }
            return n;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private void received(byte[] f) {
        byte check = 0;
        for (int i = 1; i < f.length - 1; i++) {
            check ^= f[i];
        }
        if (check != f[f.length - 1]) {
            put(new byte[]{NAK});
            return;
        }
        put(new byte[]{ACK});
        String text = new String(f, StandardCharsets.ISO_8859_1);
        int fs2 = text.indexOf(FS, 9);
        int operation = Integer.parseInt(text.substring(6, 8));
        if (!text.startsWith("UP0", 1) || lost(operation)) {
            return;
        }
        List<TTag> tags = new ArrayList<>();
        String hex = text.substring(fs2 + 1, f.length - 2);
        byte[] raw = new byte[hex.length() / 2];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        for (int i = 0; i < raw.length; i += tags.get(tags.size() - 1).getBytes().length) {
            tags.add(TTag.createReceived(raw, i));
        }
        if (operation == 71) {
            dialogAnswer(tags);
        } else {
            request(tags);
        }
    }

    private void request(List<TTag> tags) {
        int type = 0, amount = 0, cashback = 0, reversalNumber = 0;
        String guid = "";
        for (TTag tag : tags) {
            switch (tag.getField()) {
                case 0xDF01 -> type = tag.getValueAsB();
                case 0xDF02 -> amount = unsigned(tag);
                case 0xDF0C -> cashback = unsigned(tag);
                case 0xDF03 -> reversalNumber = tag.getValueAsBCDI();
                case 0xDFA1 -> guid = tag.getValueAsAN();
                default -> { }
            }
        }
        switch (type) {
            case 0x72 -> {
                send(52, "0");
                closedBatch = new ArrayList<>(journal);
                journal.clear();
                send(51, "0");
            }
            case 0x70 -> {
                send(55, Integer.toString(closedBatch.size()), TTag.createBCDIValue((byte) 0xDF, (byte) 0x54, 1, 1));
                for (int i = 0; i < closedBatch.size(); i++) {
                    send(56, Integer.toString(i + 1), recordTags(closedBatch.get(i), false));
                }
                send(51, "0");
            }
            case 0x71 -> {
                if (last != null) {
                    send(56, "1", recordTags(last, false));
                }
                send(51, "0");
            }
            case 0x73 -> send(51, last == null ? "0" : Integer.toString(last.result), last == null ? new TTag[0] : recordTags(last, true));
            case 1, 8, 9, 16, 3, 2 -> transaction(type, amount, cashback, reversalNumber, guid);
            default -> send(51, "97");
        }
    }

    private void transaction(int type, int amount, int cashback, int reversalNumber, String guid) {
        Record r = new Record();
        r.type = type;
        r.amount = amount;
        r.cashback = cashback;
        r.guid = guid;
        r.card = card;
        r.date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        send(52, "0");
        send(52, type == 9 || type == 16 ? "31" : "1");
        if (amount <= 0) {
            r.result = 96;
        } else if (type == 2) {
            Record original = journal.stream().filter(j -> j.number == reversalNumber && j.result == 0).findFirst().orElse(null);
            r.result = original == null ? 82 : original.type == 2 ? 81 : original.reversed ? 20 : original.amount != amount ? 83 : 0;
            if (r.result == 0) {
                original.reversed = true;
                r.card = original.card;
                r.cashback = original.cashback;
            }
        } else {
            r.result = card == Card.NO_CASHBACK && cashback > 0 ? 3 : card.bankResult;
        }
        send(52, "2");
        if (r.result == 0 && r.card.currency != null && type != 2) {
            pendingDialog = r;
            send(70, "", TTag.createBCDValue((byte) 0xDF, (byte) 0x02, Bcd.fromInt(amount + cashback), 4),
                    TTag.createStringANS((byte) 0xDF, (byte) 0x5A, "978", Encoding.UTF8),
                    TTag.createBCDIValue((byte) 0xDF, (byte) 0x5B, nextNumber, 3),
                    TTag.createBCDIValue((byte) 0xDF, (byte) 0x91, 2, 1),
                    TTag.createStringANS((byte) 0xDF, (byte) 0x92, r.card.currency, Encoding.UTF8),
                    TTag.createBCDIValue((byte) 0xDF, (byte) 0x90, foreign(amount + cashback), 4),
                    TTag.createBCDIValue((byte) 0xDF, (byte) 0x93, DCC_RATE, 3));
            timer.schedule(() -> dialogTimedOut(r), dialogTimeout, TimeUnit.MILLISECONDS);
            return;
        }
        finish(r);
    }

    private synchronized void dialogTimedOut(Record r) {
        if (pendingDialog == r) {
            pendingDialog = null;
            send(71, "0");
            finish(r);
        }
    }

    private void dialogAnswer(List<TTag> tags) {
        dialogAnswers++;
        Record r = pendingDialog;
        if (r == null) {
            return;
        }
        pendingDialog = null;
        for (TTag tag : tags) {
            if (tag.getField() == 0xDF5D) {
                r.dcc = tag.getValueAsBCDI() == 2;
            }
        }
        send(71, "0");
        finish(r);
    }

    private void finish(Record r) {
        if (r.result == 0) {
            r.number = nextNumber++;
            journal.add(r);
        }
        last = r;
        send(54, "", TTag.createStringANS((byte) 0x50, r.card.name, Encoding.UTF8),
                TTag.createReceived(NumberUtils.concat(new byte[]{0x4F, (byte) (r.card.aid.length() / 2)}, digits(r.card.aid)), 0),
                TTag.createStringB((byte) 0x9F, (byte) 0x26, NumberUtils.intToBcd(r.number * 7919 + r.amount, 8)),
                TTag.createBCDIValue((byte) 0x9F, (byte) 0x27, r.result == 0 ? 40 : 0, 1),
                TTag.createBCDIValue((byte) 0xDF, (byte) 0xFC, "5".equals(r.card.verification) ? 1 : 0, 1));
        send(51, Integer.toString(r.result), recordTags(r, true));
    }

    private TTag[] recordTags(Record r, boolean withGuid) {
        List<TTag> t = new ArrayList<>(List.of(
                TTag.createBCDIValue((byte) 0xDF, (byte) 0x03, r.number, 3),
                TTag.createBCDIValue((byte) 0xDF, (byte) 0x01, r.type, 1),
                TTag.createBCDValue((byte) 0xDF, (byte) 0x02, Bcd.fromInt(r.amount + r.cashback), 4),
                TTag.createBCDValue((byte) 0xDF, (byte) 0x0C, Bcd.fromInt(r.cashback), 4),
                TTag.createStringANS((byte) 0xDF, (byte) 0x04, String.format("%06d", r.number * 37 % 1000000), Encoding.UTF8),
                TTag.createStringB((byte) 0xDF, (byte) 0x07, digits(r.date)),
                TTag.createBCDIValue((byte) 0xDF, (byte) 0x08, TID, 4),
                TTag.createStringANS((byte) 0xDF, (byte) 0x09, "************" + r.card.pan.substring(12), Encoding.UTF8),
                TTag.createStringANS((byte) 0xDF, (byte) 0x50, r.result == 0 ? r.card.verification : "0", Encoding.UTF8),
                TTag.createStringANS((byte) 0xDF, (byte) 0x51, "C", Encoding.UTF8),
                TTag.createStringANS((byte) 0xDF, (byte) 0x53, r.reversed ? "U" : "1", Encoding.UTF8),
                TTag.createStringANS((byte) 0xDF, (byte) 0x55, r.card.name, Encoding.UTF8),
                TTag.createStringANS((byte) 0xDF, (byte) 0x56, MID, Encoding.UTF8)));
        if (r.dcc) {
            t.add(TTag.createBCDIValue((byte) 0xDF, (byte) 0x90, foreign(r.amount + r.cashback), 4));
            t.add(TTag.createBCDIValue((byte) 0xDF, (byte) 0x91, 2, 1));
            t.add(TTag.createStringANS((byte) 0xDF, (byte) 0x92, r.card.currency, Encoding.UTF8));
            t.add(TTag.createBCDIValue((byte) 0xDF, (byte) 0x93, DCC_RATE, 3));
            t.add(TTag.createStringANS((byte) 0xDF, (byte) 0x94, "3.5%", Encoding.UTF8));
            t.add(TTag.createStringB((byte) 0xDF, (byte) 0x95, digits(r.date.substring(0, 8))));
        }
        if (withGuid && !r.guid.isEmpty()) {
            t.add(TTag.createStringANS((byte) 0xDF, (byte) 0xA1, r.guid, Encoding.UTF8));
        }
        return t.toArray(new TTag[0]);
    }

    /** The amount in grosze converted at DCC_RATE to the foreign currency's minor units. */
    private static int foreign(int grosze) {
        return (int) Math.round(grosze * (DCC_RATE % 10000) / 10000.0);
    }

    /** BCD value without the optional '!' sign byte the POS puts before it. */
    private static int unsigned(TTag tag) {
        byte[] v = tag.getValue();
        return v.length > 0 && v[0] == '!' ? NumberUtils.bcdToInt(NumberUtils.subBytes(v, 1, v.length - 1)) : NumberUtils.bcdToInt(v);
    }

    private static byte[] digits(String text) {
        byte[] result = new byte[text.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    private boolean lost(int operation) {
        boolean lost = loseOperation == operation;
        if (lost) {
            loseOperation = -1;
        }
        return lost;
    }

    private void send(int operation, String body, TTag... tags) {
        if (lost(operation)) {
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (TTag tag : tags) {
            for (byte b : tag.getBytes()) {
                hex.append(String.format("%02X", b & 0xFF));
            }
        }
        byte[] content = (String.format("UP101%02d", operation) + (char) FS + body + (char) FS + hex + (char) ETX)
                .getBytes(StandardCharsets.ISO_8859_1);
        byte check = 0;
        for (byte b : content) {
            check ^= b;
        }
        put(NumberUtils.concat(new byte[]{STX}, content, new byte[]{check}));
    }

    private void put(byte[] bytes) {
        for (byte b : bytes) {
            toPos.add(b);
        }
    }
}
