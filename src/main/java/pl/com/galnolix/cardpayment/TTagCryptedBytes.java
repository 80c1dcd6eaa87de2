/*
 * Packs an ordered list of TTag records behind a two-byte 0x55 0x55 marker and encrypts the block
 * with Triple DES keyed from a PIN, then reverses this when reading. createFromCryptedBytes
 * decrypts, checks the marker to decide whether the PIN was right, and walks the plaintext record
 * by record with TTag.createReceived. With an empty PIN both directions skip the cipher and pass
 * bytes through unchanged.
 */
package pl.com.galnolix.cardpayment;

import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import unnamed.NumberUtils;

public class TTagCryptedBytes {

    /**
     * Insertion order is kept and becomes the order of records in the output.
     */
    private ArrayList<TTag> tags = new ArrayList<TTag>();

    public void addTag(TTag tag) {
        tags.add(tag);
    }

    public TTag[] getTags() {
        return tags.toArray(new TTag[tags.size()]);
    }

    public byte[] toCryptedBytes(String pin) {
        // The marker precedes the records so that decrypting with a wrong PIN shows up as its
        // absence.
        byte[] cryptTest = new byte[]{0x55, 0x55};
        byte[][] bytes = new byte[tags.size()][];
        for (int i = 0; i < tags.size(); i++) {
            bytes[i] = tags.get(i).getBytes();
        }
        byte[] tagBytes = NumberUtils.concat(bytes);
        return crypt(NumberUtils.concat(cryptTest, tagBytes), pin);
    }

    public static TTagCryptedBytes createFromCryptedBytes(byte[] data, String pin) throws ETagException {
        TTagCryptedBytes result = new TTagCryptedBytes();
        if (data.length < 2) {
            throw new ETagException("Nieprawidłowa długość danych odczytanych z karty");
        }
        data = result.decrypt(data, pin);
        // poprawnie odszyfrowane dane zaczynają się od 0x55 0x55
        if (data[0] == 0x55 && data[1] == 0x55) {
            int offset = 2;
            // Each record's total length moves offset to the next one; parsing ends when offset
            // reaches the end of the data.
            while (offset < data.length) {
                TTag tag = TTag.createReceived(data, offset);
                result.addTag(tag);
                offset += tag.getBytes().length;
            }
        } else {
            throw new ETagException("Nieprawidłowy PIN do danych zapisanych na karcie");
        }
        return result;
    }

    private byte[] crypt(byte[] data, String pin) {
        // An empty PIN returns data as is; if key creation or the cipher throws, the stack trace
        // is printed and data is also returned as is.
        if (!pin.isEmpty()) {
            try {
                SecretKeySpec key = generateCryptoKey(pin);

                Cipher cipher = Cipher.getInstance("DESede"); // Kodowanie 3DES
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return cipher.doFinal(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private byte[] decrypt(byte[] data, String pin) {
        // Mirrors crypt; with a wrong PIN the caller then finds no marker and throws.
        if (!pin.isEmpty()) {
            try {
                SecretKeySpec key = generateCryptoKey(pin);

                Cipher cipher = Cipher.getInstance("DESede"); // Kodowanie 3DES
                cipher.init(Cipher.DECRYPT_MODE, key);
                return cipher.doFinal(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private SecretKeySpec generateCryptoKey(String pin) {
        // A 24-character string is built by padLeft from the PIN plus a fixed suffix, converted to
        // bytes, and each of the 24 bytes is XORed with 0xAA, giving the 24-byte key DESede takes.
        String keystr = NumberUtils.padLeft(pin + "Error using card format specification", 24, 24, '0');
        byte[] keydata = NumberUtils.convert(keystr);
        for (int i = 0; i < 24; i++) {
            keydata[i] ^= 0xAA;
        }
        return new SecretKeySpec(keydata, "DESede"); // 192 bitów (DESede)
    }

}
