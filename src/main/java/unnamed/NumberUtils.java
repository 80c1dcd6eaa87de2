/*
 * Byte, text and BCD helpers for terminal data. concat and subBytes build and slice byte arrays,
 * and convert maps text to and from the windows-1250 code page. bytesToString and toBytes use
 * ISO-8859-1, which maps each byte to one char with the same code and back. The BCD pair packs two
 * decimal digits per byte, with the most significant byte first, and bcdToInt parses what
 * bcdToDigits produces. The only state is the fixed charset constant.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Operacje na bajtach, tekstach i liczbach BCD używane w komunikacji z terminalami.
 */
public class NumberUtils {

    /** Jednobajtowa strona kodowa z polskimi znakami. */
    private static final Charset TEXT_CHARSET = Charset.forName("windows-1250");

    public static byte[] concat(byte[]... parts) {
        // Sums all lengths first so the result is allocated once; no parts gives an empty array,
        // and a null part throws NullPointerException.
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }

    /**
     * maxLength is Integer.MAX_VALUE, so this form pads with spaces and never truncates.
     */
    public static String padLeft(String value, int length) {
        return padLeft(value, length, Integer.MAX_VALUE, ' ');
    }

    /**
     * Dopełnia tekst znakiem z lewej do długości length i obcina go do maxLength pierwszych znaków.
     */
    public static String padLeft(String value, int length, int maxLength, char pad) {
        StringBuilder result = new StringBuilder(value);
        while (result.length() < length) {
            result.insert(0, pad);
        }
        // Truncation keeps the leftmost chars, so padLeft("7", 3, 2, '0') first builds "007" and
        // then returns "00".
        return result.length() > maxLength ? result.substring(0, maxLength) : result.toString();
    }

    public static byte[] convert(String text) {
        return text.getBytes(TEXT_CHARSET);
    }

    public static String convert(byte[] bytes) {
        return new String(bytes, TEXT_CHARSET);
    }

    /**
     * Przekodowuje tekst zapisany w kodowaniu from na kodowanie to.
     */
    public static String convert(String text, Encoding to, Encoding from) {
        // Encodes the text with from.charset and decodes those bytes as to.charset.
        return new String(text.getBytes(from.charset), to.charset);
    }

    /**
     * Cyfry BCD, po dwie na bajt, np. {0x12, 0x34} daje "1234".
     */
    public static String bcdToDigits(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            // Writes the high nibble, then the low one. Character.forDigit with radix 16 gives
            // lowercase a-f for nibbles above 9, hence the upper-casing below.
            result.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
        }
        return result.toString().toUpperCase();
    }

    public static int bcdToInt(byte[] bytes) {
        // {0x00, 0x42} gives "0042" and then 42. A nibble above 9 gives a letter and makes
        // parseInt throw NumberFormatException, as do more digits than an int holds.
        return Integer.parseInt(bcdToDigits(bytes));
    }

    public static byte[] intToBcd(int value, int byteCount) {
        byte[] result = new byte[byteCount];
        for (int i = byteCount - 1; i >= 0; i--) {
            // Each byte takes the two lowest remaining digits, filling from the end. For 1234 with
            // byteCount 2, result[1] = 0x34, then value becomes 12 and result[0] = 0x12. Digits
            // beyond 2*byteCount are dropped, and unused leading bytes stay 0.
            result[i] = (byte) ((value % 10) | ((value / 10 % 10) << 4));
            value /= 100;
        }
        return result;
    }

    public static byte[] subBytes(byte[] bytes, int offset, int length) {
        byte[] result = new byte[length];
        // Throws IndexOutOfBoundsException when offset + length runs past the source.
        System.arraycopy(bytes, offset, result, 0, length);
        return result;
    }

    static String decodeText(String text) {
        return text.trim();
    }

    static String bytesToString(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, StandardCharsets.ISO_8859_1);
    }

    static String bytesToString(byte[] bytes) {
        return bytesToString(bytes, 0, bytes.length);
    }

    /**
     * Tekst szesnastkowy, po dwie cyfry na znak, np. "4142" daje "AB".
     */
    static String toAnsString(String hex) {
        StringBuilder result = new StringBuilder();
        // The i + 1 bound skips a trailing odd digit. A pair that is not hex makes parseInt throw
        // NumberFormatException.
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            result.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return result.toString();
    }

    static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    static int toInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code higher up still sees the interruption; the sleep
            // just ends early.
            Thread.currentThread().interrupt();
        }
    }
}
