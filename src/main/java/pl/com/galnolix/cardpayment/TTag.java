/*
 * Builds and parses tag-length-value records: the static factories each join a one- or two-byte
 * tag, a length field and a value into one byte array, and createReceived cuts such a record out
 * of a received buffer. Each instance keeps the whole record plus the sizes of its three parts,
 * which getValue uses to slice out the value that the getValueAs methods then read as binary, text
 * or BCD. codeLengthBytes writes and decodeLengthBytes reads the same short and long length forms.
 * Every factory sets bytes before description, because getBytesDescription reads bytes.
 */
package pl.com.galnolix.cardpayment;

import unnamed.Bcd;
import unnamed.Decimal;
import unnamed.Encoding;
import unnamed.NumberUtils;

public class TTag {

    /**
     * Complete record: tag, then length field, then value; getBytes returns this array itself.
     */
    private byte[] bytes;
    private String description;
    /**
     * Byte counts of the three parts of bytes, in order; getValue skips the first two to reach the
     * value.
     */
    private int tagLength;
    private int lengthFieldSize;
    private int valueLength;

    private TTag() {
    }

    // ********************** Fabryki obiektów TTag dla wysyłanych danych *****************************
    public static TTag createDF01(byte value1, byte value2) {
        // DF01 - Transaction/action type (pole 2 bajtowe)
        TTag tag = new TTag();
        // Tag DF01 with a fixed two-byte value, so the length field is the single byte 0x02 and
        // the record is always DF 01 02 v1 v2.
        byte[] fieldBytes = new byte[]{(byte) 0xDF, (byte) 0x01};
        byte[] sizeBytes = tag.codeLengthBytes(2);
        byte[] valueBytes = new byte[]{value1, value2};
        tag.bytes = NumberUtils.concat(fieldBytes, sizeBytes, valueBytes);
        tag.tagLength = fieldBytes.length;
        tag.lengthFieldSize = sizeBytes.length;
        tag.valueLength = valueBytes.length;
        tag.description = String.format("DF01 - Transaction/action type\nValue: %02X%02X\nBytes: %s", value1, value2, tag.getBytesDescription());
        return tag;
    }

    public static TTag createDC(String value) {
        // DC - Cash register ID (8 znaków, dopełnione spacjami z lewej)
        TTag tag = new TTag();
        // The length field is fixed at 8; the loop adds leading spaces until the string has 8
        // characters, so "42" becomes six spaces followed by "42".
        String sval = NumberUtils.padLeft(value, 8);
        while (sval.length() < 8) {
            sval = " " + sval;
        }
        byte[] fieldBytes = new byte[]{(byte) 0xDC};
        byte[] sizeBytes = tag.codeLengthBytes(8);
        byte[] valueBytes = NumberUtils.convert(sval);
        tag.bytes = NumberUtils.concat(fieldBytes, sizeBytes, valueBytes);
        tag.tagLength = fieldBytes.length;
        tag.lengthFieldSize = sizeBytes.length;
        tag.valueLength = valueBytes.length;
        tag.description = String.format("DC - Cash register ID\nValue: %s\nBytes: %s", sval, tag.getBytesDescription());
        return tag;
    }

    public static TTag createStringANS(byte tag1, String value, Encoding fromEncoding) {
        // Tagi typu ANS
        TTag tag = new TTag();
        // The text is converted from fromEncoding to UTF-8 first; the length field takes the
        // converted string's character count and the value bytes come from NumberUtils.convert of
        // that string.
        String utfValue = NumberUtils.convert(value, Encoding.UTF8, fromEncoding);
        byte[] fieldBytes = new byte[]{tag1};
        byte[] sizeBytes = tag.codeLengthBytes(utfValue.length());
        byte[] valueBytes = NumberUtils.convert(utfValue);
        tag.bytes = NumberUtils.concat(fieldBytes, sizeBytes, valueBytes);
        tag.tagLength = fieldBytes.length;
        tag.lengthFieldSize = sizeBytes.length;
        tag.valueLength = valueBytes.length;
        tag.description = String.format("%02X - string\nText: %s\nBytes: %s", tag1, value, tag.getBytesDescription());
        return tag;
    }

    /**
     * Same as the one-byte overload except that the tag takes two bytes.
     */
    public static TTag createStringANS(byte tag1, byte tag2, String value, Encoding fromEncoding) {
        // Tagi typu ANS
        TTag tag = new TTag();
        String utfValue = NumberUtils.convert(value, Encoding.UTF8, fromEncoding);
        byte[] fieldBytes = new byte[]{tag1, tag2};
        byte[] sizeBytes = tag.codeLengthBytes(utfValue.length());
        byte[] valueBytes = NumberUtils.convert(utfValue);
        tag.bytes = NumberUtils.concat(fieldBytes, sizeBytes, valueBytes);
        tag.tagLength = fieldBytes.length;
        tag.lengthFieldSize = sizeBytes.length;
        tag.valueLength = valueBytes.length;
        tag.description = String.format("%02X%02X - string\nText: %s\nBytes: %s", tag1, tag2, value, tag.getBytesDescription());
        return tag;
    }

    public static TTag createStringB(byte tag1, byte tag2, byte[] value) {
        // Tagi typu binarnego
        TTag tag = new TTag();
        byte[] fieldBytes = new byte[]{tag1, tag2};
        byte[] sizeBytes = tag.codeLengthBytes(value.length);
        // The value is passed through as given and its length sets the length field; the
        // description renders it with bcdToDigits.
        byte[] valueBytes = value;
        tag.bytes = NumberUtils.concat(fieldBytes, sizeBytes, valueBytes);
        tag.tagLength = fieldBytes.length;
        tag.lengthFieldSize = sizeBytes.length;
        tag.valueLength = valueBytes.length;
        tag.description = String.format("%02X%02X - BCD value\nValue: %s\nBytes: %s", tag1, tag2, NumberUtils.bcdToDigits(value), tag.getBytesDescription());
        return tag;
    }

    public static TTag createDE(byte value1, byte value2) {
        // DE - Response code (pole 2 bajtowe)
        TTag tag = new TTag();
        // One-byte tag DE with two value bytes, so the record is DE 02 v1 v2.
        byte[] fieldBytes = new byte[]{(byte) 0xDE};
        byte[] sizeBytes = tag.codeLengthBytes(2);
        byte[] valueBytes = new byte[]{value1, value2};
        tag.bytes = NumberUtils.concat(fieldBytes, sizeBytes, valueBytes);
        tag.tagLength = fieldBytes.length;
        tag.lengthFieldSize = sizeBytes.length;
        tag.valueLength = valueBytes.length;
        tag.description = String.format("DE - Response code\nValue: %02X%02X\nBytes: %s", value1, value2, tag.getBytesDescription());
        return tag;
    }

    public static TTag createEmpty(byte field) {
        // Puste tagi
        TTag tag = new TTag();
        byte[] fieldBytes = new byte[]{field};
        // Length byte 0x00 and no value, so the record is two bytes and getValue yields an empty
        // slice; the description uses lowercase hex, unlike the other factories.
        byte[] sizeBytes = tag.codeLengthBytes(0);
        tag.bytes = NumberUtils.concat(fieldBytes, sizeBytes);
        tag.tagLength = fieldBytes.length;
        tag.lengthFieldSize = sizeBytes.length;
        tag.valueLength = 0;
        tag.description = String.format("%02x - Empty tag", field);
        return tag;
    }

    public static TTag createBCDValue(byte field1, byte field2, Decimal value, int byteCount) {
        // The amount is rounded with Bcd.MODE and its unscaled integer is packed by intToBcd into
        // byteCount value bytes, the same count written as the length; the description shows the
        // unrounded value with two decimals.
        Decimal val = value.round(Bcd.MODE);
        int intValue = val.unscaled();
        TTag tag = new TTag();
        byte[] fieldBytes = new byte[]{field1, field2};
        byte[] sizeBytes = tag.codeLengthBytes(byteCount);
        byte[] valueBytes = NumberUtils.intToBcd(intValue, byteCount);
        tag.bytes = NumberUtils.concat(fieldBytes, sizeBytes, valueBytes);
        tag.tagLength = fieldBytes.length;
        tag.lengthFieldSize = sizeBytes.length;
        tag.valueLength = valueBytes.length;
        tag.description = String.format("%02X%02X - BCD value\nValue: %s\nBytes: %s", field1, field2, value.format("0.00"), tag.getBytesDescription());
        return tag;
    }

    /**
     * One-byte-tag form of the overload above.
     */
    public static TTag createBCDValue(byte field, Decimal value, int byteCount) {
        Decimal val = value.round(Bcd.MODE);
        int intValue = val.unscaled();
        TTag tag = new TTag();
        byte[] fieldBytes = new byte[]{field};
        byte[] sizeBytes = tag.codeLengthBytes(byteCount);
        byte[] valueBytes = NumberUtils.intToBcd(intValue, byteCount);
        tag.bytes = NumberUtils.concat(fieldBytes, sizeBytes, valueBytes);
        tag.tagLength = fieldBytes.length;
        tag.lengthFieldSize = sizeBytes.length;
        tag.valueLength = valueBytes.length;
        tag.description = String.format("%02X - BCD value\nValue: %s\nBytes: %s", field, value.format("0.00"), tag.getBytesDescription());
        return tag;
    }

    public static TTag createBCDIValue(byte field, int value, int byteCount) {
        // Tagi typu BCDI
        TTag tag = new TTag();
        byte[] fieldBytes = new byte[]{field};
        byte[] sizeBytes = tag.codeLengthBytes(byteCount);
        // The integer is packed as is, with no rounding, into byteCount BCD bytes.
        byte[] valueBytes = NumberUtils.intToBcd(value, byteCount);
        tag.bytes = NumberUtils.concat(fieldBytes, sizeBytes, valueBytes);
        tag.tagLength = fieldBytes.length;
        tag.lengthFieldSize = sizeBytes.length;
        tag.valueLength = valueBytes.length;
        tag.description = String.format("%02X - BCD value\nValue: %d\nBytes: %s", field, value, tag.getBytesDescription());
        return tag;
    }

    public static TTag createBCDIValue(byte field1, byte field2, int value, int byteCount) {
        // Tagi typu BCDI
        TTag tag = new TTag();
        byte[] fieldBytes = new byte[]{field1, field2};
        byte[] sizeBytes = tag.codeLengthBytes(byteCount);
        byte[] valueBytes = NumberUtils.intToBcd(value, byteCount);
        tag.bytes = NumberUtils.concat(fieldBytes, sizeBytes, valueBytes);
        tag.tagLength = fieldBytes.length;
        tag.lengthFieldSize = sizeBytes.length;
        tag.valueLength = valueBytes.length;
        tag.description = String.format("%02X%02X - BCD value\nValue: %d\nBytes: %s", field1, field2, value, tag.getBytesDescription());
        return tag;
    }

    public static TTag createBCDValue(byte field1, byte field2, Decimal value, int byteCount, boolean negative) {
        Decimal val = value.round(Bcd.MODE);
        int intValue = val.unscaled();
        // opcjonalny bajt '!' przed wartością BCD, wliczany do długości pola
        TTag tag = new TTag();
        byte[] fieldBytes = new byte[]{field1, field2};
        // The sign is carried only by this flag: a negative value gets an ASCII '!' ahead of the
        // digits, counted in the length, so byteCount 6 gives length byte 0x07 and valueLength 7.
        byte[] signBytes = negative ? new byte[]{(byte) '!'} : new byte[]{};
        int signedByteCount = byteCount + signBytes.length;
        byte[] sizeBytes = tag.codeLengthBytes(signedByteCount);
        byte[] valueBytes = NumberUtils.intToBcd(intValue, byteCount);
        tag.bytes = NumberUtils.concat(fieldBytes, sizeBytes, signBytes, valueBytes);
        tag.tagLength = fieldBytes.length;
        tag.lengthFieldSize = sizeBytes.length;
        tag.valueLength = signBytes.length + valueBytes.length;
        tag.description = String.format("%02X%02X - BCD value\nValue: %s\nBytes: %s", field1, field2, value.format("0.00"), tag.getBytesDescription());
        return tag;
    }

    // ********************** Fabryka obiektów TTag dla otrzymywanych danych *****************************
    public static TTag createReceived(byte[] bytes, int offset) {
        // rozpoznanie rodzaju tagu
        int tagStart = offset;
        TTag tag = new TTag();
        // A first byte whose low five bits are all set, such as 0xDF, marks a two-byte tag; any
        // other first byte is a one-byte tag. tagStart then moves past the tag to the first length
        // byte.
        if ((bytes[tagStart] & 0x1F) == 0x1F) {
            tag.tagLength = 2;
            tagStart++;
        } else {
            tag.tagLength = 1;
        }

        tagStart++;

        // zczytanie wartości
        if ((bytes[tagStart] & 0x80) == 0) {
            // 1 bajt opisuje wielkość tagu
            tag.lengthFieldSize = 1;
        } else {
            // kolejne bajty opisują wielkość tagu
            tag.lengthFieldSize = (bytes[tagStart] & 0x7F) + 1;
        }
        // Short form: a byte with the high bit clear is the length itself, e.g. 0x05. Long form:
        // its low seven bits count the length bytes that follow, so 0x81 0xC8 gives
        // lengthFieldSize 2 and valueLength 200.
        tag.valueLength = tag.decodeLengthBytes(bytes, tagStart);
        // The copy starts at offset, so it holds both tag bytes of a two-byte tag; callers advance
        // by getBytes().length to reach the next record.
        tag.bytes = NumberUtils.subBytes(bytes, offset, tag.tagLength + tag.lengthFieldSize + tag.valueLength);
        tag.description = String.format("Bytes: %s", tag.getBytesDescription());
        return tag;
    }

    private byte[] codeLengthBytes(int length) {
        // Lengths up to 127 fit one short-form byte, e.g. 0 is 0x00 and 127 is 0x7F.
        if (length <= 0x7F) {
            byte[] bytes = new byte[]{(byte) (length & 0xFF)};
            return bytes;
        } else {
            // ilość bajtów
            int len = Integer.toHexString(length).length();
            if (len % 2 != 0) {
                len++;
            }

            int lenLen = len / 2;
            byte[] lenLenBytes = new byte[]{(byte) ((lenLen | 0x80) & 0xFF)};
            byte[] lenBytes = new byte[lenLen];
            for (int i = 0; i < lenBytes.length; i++) {
                // Fills big-endian, the lowest byte of length going last.
                lenBytes[lenBytes.length - i - 1] = (byte) ((length >> 8 * i) & 0xFF);
            }
            return NumberUtils.concat(lenLenBytes, lenBytes);
        }
    }

    // Odczytuje wartość pola rozmiaru pola danych
    // Pole to może mieć wielkość 1 bajta (jeśli rozmiar nie przekracza 127)
    // lub wielkość większą o 1 od (bity 0..6 pierwszego bajtu)
    private int decodeLengthBytes(byte[] bytes, int start) {
        int value;
        if ((bytes[start] & 0x80) == 0) {
            value = bytes[start] & 0xFF;
        } else {
            value = 0;
            // Long-form bytes are summed big-endian: 0x82 0x01 0x2C gives lenLen 2 and value 0x01
            // * 256 + 0x2C = 300.
            int lenLen = bytes[start] & 0x7F;
            for (int i = 0; i < lenLen; i++) {
                value += (bytes[start + 1 + i] & 0xFF) << (8 * (lenLen - 1 - i));
            }
        }
        return value;
    }

    /**
     * Each byte becomes " 0xNN" with a leading space; used only while building description.
     */
    private String getBytesDescription() {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            result.append(String.format(" 0x%02X", b));
        }
        return result.toString();
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getField() {
        int tagField;
        // A two-byte tag, found by the same low-five-bits rule as createReceived, is returned as
        // first byte times 256 plus second, so DF01 gives 57089; a one-byte tag gives its unsigned
        // value, e.g. DC gives 220.
        if ((bytes[0] & 0x1F) == 0x1F) {
            tagField = (bytes[1] & 0xFF) + (bytes[0] & 0xFF) * 256;
        } else {
            tagField = (bytes[0] & 0xFF);
        }
        return tagField;
    }

    public byte[] getValue() {
        // Skips tag and length fields; relies on the three size fields matching bytes, which every
        // factory and createReceived set together.
        return NumberUtils.subBytes(bytes, tagLength + lengthFieldSize, valueLength);
    }

    public int getValueAsB() {
        // Reads the value as an unsigned big-endian number: 0x01 0x2C gives 300.
        int result = 0;
        byte[] b = getValue();
        for (int i = 0; i < b.length; i++) {
            result += (b[i] & 0xFF) << (8 * (b.length - 1 - i));
        }
        return result;
    }

    public String getValueAsAN() {
        // Decodes with the platform default charset.
        return new String(getValue());
    }

    public String getValueAsANS(Encoding initialEncoding) {
        // Passes the encodings in the reverse order of createStringANS, so initialEncoding should
        // be the fromEncoding used when the tag was written.
        return NumberUtils.convert(NumberUtils.convert(getValue()), initialEncoding, Encoding.UTF8);
    }

    public int getValueAsBCDI() {
        return NumberUtils.bcdToInt(getValue());
    }

    public String getValueAsN() {
        return NumberUtils.bcdToDigits(getValue());
    }

    public Decimal getValueAsBCD() {
       // Turns the BCD digits into an int via bcdToInt, then through Bcd.fromInt and
       // setScale(Bcd.MODE, 2), the read-side counterpart of createBCDValue.
       return Bcd.fromInt(NumberUtils.bcdToInt(getValue())).setScale(Bcd.MODE, 2);
    }

    @Override
    public String toString() {
        // Factory-built tags describe tag, value and bytes; received tags describe only their
        // bytes.
        return description;
    }
}
