/*
 * Checks that tags written into an encrypted card buffer come back intact only with the same PIN.
 * A round trip with the right PIN must return both tags, and a wrong PIN or a one-byte buffer must
 * each raise ETagException.
 */
package pl.com.galnolix.cardpayment;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import unnamed.Encoding;

class TTagCryptedBytesTest {

    @Test
    void tagsComeBackWithTheRightPinOnly() throws Exception {
        TTagCryptedBytes card = new TTagCryptedBytes();
        card.addTag(TTag.createStringANS((byte) 0x5F, (byte) 0x20, "JAN KOWALSKI", Encoding.UTF8));
        card.addTag(TTag.createBCDIValue((byte) 0x9F, (byte) 0x02, 1234, 3));
        byte[] data = card.toCryptedBytes("4321");

        TTag[] tags = TTagCryptedBytes.createFromCryptedBytes(data, "4321").getTags();
        assertEquals(2, tags.length);
        // The decoded tag is compared byte for byte with the written one, not only by its decoded
        // string.
        assertArrayEquals(card.getTags()[0].getBytes(), tags[0].getBytes());
        assertEquals("JAN KOWALSKI", tags[0].getValueAsANS(Encoding.UTF8));
        assertEquals(1234, tags[1].getValueAsBCDI());

        // Only the PIN differs from the round trip, so this failure comes from the PIN check and
        // carries its message for the cashier.
        ETagException wrongPin = assertThrows(ETagException.class, () -> TTagCryptedBytes.createFromCryptedBytes(data, "1111"));
        assertEquals("Nieprawidłowy PIN do danych zapisanych na karcie", wrongPin.getMessage());
        assertThrows(ETagException.class, () -> TTagCryptedBytes.createFromCryptedBytes(new byte[1], "4321"));
    }
}
