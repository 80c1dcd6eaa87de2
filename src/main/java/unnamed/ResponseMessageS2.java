package unnamed;

/**
 * Wynik operacji; pola: suma kontrolna zlecenia, którego dotyczy, kod wyniku ("0" - zaakceptowana),
 * kwota wypłaty gotówki (pusta, gdy bez niej) i opis wyniku.
 */
class ResponseMessageS2 extends ResponseMessage {

    ResponseMessageS2(String... fields) {
        super(MessageType.S2, fields);
    }

    String getCashbackAmount() {
        return getField(2);
    }
}
