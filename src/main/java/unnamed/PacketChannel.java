/*
 * Builds, sends and receives terminal frames over a serial port. buildPacket produces the bytes
 * that send writes; when acknowledgements are on, send resends until an ACK arrives. receive and
 * receiveWithTimeout assemble frames byte by byte through readByte, which refills a shared
 * 1024-byte buffer from the port. They return only frames whose check byte matches. open resets
 * that buffer, and setReceiveTimeout and restoreReceiveTimeout switch the timeout that receive
 * uses.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Kanał pakietów terminala na porcie szeregowym. Ramka: STX, kierunek (UP0/UP1), moduł i operacja
 * (po dwie cyfry), FS, parametr, FS, tagi zapisane tekstem szesnastkowym, ETX i bajt kontrolny
 * (XOR bajtów od kierunku do ETX). Gdy włączone potwierdzenia, każdą poprawną ramkę odbiorca
 * potwierdza znakiem ACK, a błędną odrzuca znakiem NAK.
 */
class PacketChannel {

    static final byte STX = 0x02;
    static final byte ETX = 0x03;
    static final byte FS = 0x1c;
    static final byte ACK = 0x06;
    static final byte NAK = 0x15;

    private final ISerialPort port;
    private final AppLogger logger;
    private final int defaultReceiveTimeout;
    /**
     * Timeout used by receive(); defaultReceiveTimeout keeps the constructor value so
     * restoreReceiveTimeout can return to it.
     */
    private int receiveTimeout;
    private final int sendTimeout;
    private final int connectTimeout;
    private final int retryCount;
    private final boolean packetLogging;
    private final boolean acknowledge;

    /**
     * inputPos is the next unread byte and inputLength the count from the last port read. Bytes
     * left after one frame are served to the next read.
     */
    private final byte[] input = new byte[1024];
    private int inputPos = 0;
    private int inputLength = 0;

    PacketChannel(ISerialPort port, AppLogger logger, int receiveTimeout, int sendTimeout, int connectTimeout,
                  int retryCount, boolean packetLogging, boolean acknowledge) {
        this.port = port;
        this.logger = logger;
        this.defaultReceiveTimeout = receiveTimeout;
        this.receiveTimeout = receiveTimeout;
        this.sendTimeout = sendTimeout;
        this.connectTimeout = connectTimeout;
        this.retryCount = retryCount;
        this.packetLogging = packetLogging;
        this.acknowledge = acknowledge;
    }

    /** Pakiet odebrany tym kanałem. */
    class Packet extends unnamed.Packet {

        Packet(byte[] b) throws ECardPaymentException {
            super(PacketChannel.this, b);
        }
    }

    /** Otwiera port; ponawia próby co 100 ms przez connectTimeout ms. */
    void open() throws ECardPaymentException {
        // The deadline is fixed before the first attempt; with connectTimeout 0, one failed
        // attempt throws at once.
        long deadline = System.currentTimeMillis() + connectTimeout;
        while (true) {
            try {
                port.open();
                // Drops any bytes buffered from an earlier connection.
                inputPos = inputLength = 0;
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() >= deadline) {
                    throw new ECardPaymentException("Brak połączenia z terminalem: " + e.getMessage(), e);
                }
                NumberUtils.sleep(100);
            }
        }
    }

    void close() {
        port.close();
    }

    byte[] buildPacket(MessageDirection direction, ModuleId module, OperationCode operation, String body, TTag... tags) {
        StringBuilder hex = new StringBuilder();
        // Null tags are skipped. Each tag byte becomes two uppercase hex chars, for example 0x0A
        // gives "0A".
        for (TTag tag : tags) {
            if (tag != null) {
                for (byte b : tag.getBytes()) {
                    hex.append(String.format("%02X", b & 0xFF));
                }
            }
        }
        // Content runs from the direction code through ETX, without STX, which is the range the
        // check byte covers. Text goes through ISO-8859-1, so chars above 255 become '?'.
        byte[] content = NumberUtils.concat(
                NumberUtils.toBytes(direction.code + module.code + operation.code),
                new byte[]{FS}, NumberUtils.toBytes(body), new byte[]{FS},
                NumberUtils.toBytes(hex.toString()), new byte[]{ETX});
        // The check byte is the XOR of content only, matching the receiver's range from index 1 to
        // length-2.
        return NumberUtils.concat(new byte[]{STX}, content, new byte[]{checkByte(content, 0, content.length)});
    }

    static byte checkByte(byte[] bytes, int offset, int length) {
        byte result = 0;
        // For example, 0x30 ^ 0x31 = 0x01; an empty range gives 0.
        for (int i = offset; i < offset + length; i++) {
            result ^= bytes[i];
        }
        return result;
    }

    /**
     * Wysyła ramkę. Gdy włączone potwierdzenia, czeka sendTimeout ms na ACK i ponawia wysyłkę
     * najwyżej retryCount razy.
     */
    void send(byte[] frame) throws ECardPaymentException {
        // With retryCount 2, the frame is written at most three times.
        for (int attempt = 0; ; attempt++) {
            log("-> ", frame);
            write(frame);
            if (!acknowledge) {
                return;
            }
            long deadline = System.currentTimeMillis() + sendTimeout;
            int answer;
            do {
                answer = readByte(deadline);
            } while (answer != ACK && answer != NAK && answer != -1);
            if (answer == ACK) {
                return;
            }
            // A NAK and a timeout both lead to another write until attempt reaches retryCount.
            if (attempt >= retryCount) {
                throw new ECardPaymentException("Terminal nie potwierdził odebrania pakietu.");
            }
        }
    }

    byte[] receive() throws ECardPaymentException {
        return receiveWithTimeout(receiveTimeout);
    }

    void setReceiveTimeout(int timeout) {
        receiveTimeout = timeout;
    }

    void restoreReceiveTimeout() {
        receiveTimeout = defaultReceiveTimeout;
    }

    /** Czeka najwyżej timeout ms na całą ramkę; ramkę z błędnym bajtem kontrolnym pomija. */
    byte[] receiveWithTimeout(int timeout) throws ECardPaymentException {
        // One deadline covers the whole call, including frames rejected for a bad check byte.
        long deadline = System.currentTimeMillis() + timeout;
        while (true) {
            int b;
            do {
                b = readByte(deadline);
            } while (b != STX && b != -1);
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            while (b != -1) {
                frame.write(b);
                if (b == ETX) {
                    // The byte after ETX is the check byte, so one more byte is read and the frame
                    // ends.
                    b = readByte(deadline);
                    if (b != -1) {
                        frame.write(b);
                    }
                    break;
                }
                b = readByte(deadline);
            }
            // A timeout anywhere before the check byte discards the partial frame.
            if (b == -1) {
                throw new ECardPaymentException("Przekroczono czas oczekiwania na odpowiedź terminala.");
            }
            byte[] bytes = frame.toByteArray();
            log("<- ", bytes);
            // XOR from after STX through ETX is compared with the last byte. The shortest frame,
            // STX ETX check, has length 3 and a range of one byte.
            boolean valid = checkByte(bytes, 1, bytes.length - 2) == bytes[bytes.length - 1];
            if (acknowledge) {
                // The answer is sent before returning; after a NAK the loop waits for the sender's
                // resend within the same deadline.
                write(new byte[]{valid ? ACK : NAK});
            }
            if (valid) {
                return bytes;
            }
            logger.log(Level.WARNING, "Odrzucono pakiet z błędną sumą kontrolną");
        }
    }

    private void write(byte[] bytes) throws ECardPaymentException {
        try {
            port.write(bytes);
        } catch (IOException e) {
            throw new ECardPaymentException("Błąd zapisu do terminala: " + e.getMessage(), e);
        }
    }

    /** Następny bajt z portu albo -1, gdy do deadline nic nie nadeszło. */
    private int readByte(long deadline) throws ECardPaymentException {
        while (inputPos >= inputLength) {
            long remaining = deadline - System.currentTimeMillis();
            if (remaining <= 0) {
                return -1;
            }
            try {
                // The port read waits at most the remaining time. Math.max turns a negative count
                // into 0, so the loop retries until the deadline.
                inputLength = Math.max(0, port.read(input, (int) remaining));
            } catch (IOException e) {
                throw new ECardPaymentException("Błąd odczytu z terminala: " + e.getMessage(), e);
            }
            inputPos = 0;
        }
        // The & 0xFF gives 0..255, keeping -1 free to mean timeout.
        return input[inputPos++] & 0xFF;
    }

    private void log(String prefix, byte[] frame) {
        if (packetLogging) {
            // Control bytes such as STX, FS and ETX are logged as '.'.
            logger.log(Level.FINE, prefix + NumberUtils.bytesToString(frame).replaceAll("\\p{Cntrl}", "."));
        }
    }
}
