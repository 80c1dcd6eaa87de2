package unnamed;

import java.security.SecureRandom;
import java.util.Date;
import java.util.zip.CRC32;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.ACTION_DESTINATION;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEAuthorityLevel;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogResult;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogType;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEInputMode;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEExtInfo;
import unnamed.ResponseMessage.MessageType;

/**
 * Pomocnicze operacje wymiany komunikatów z terminalem wiadomości.
 */
class CardPaymentUtils {

    /** Klucz ustawienia, w którym stan terminala czeka na następną sesję. */
    static final String TERMINAL_STATE_KEY = "messageTerminal.state";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Sprawdza, czy odpowiedź (B2, S2, B4) dotyczy zlecenia request: jej pole 0 to suma kontrolna
     * tego zlecenia. S2 z kodem wyniku innym niż "0" to operacja odrzucona, z opisem terminala.
     */
    static void checkResponse(ResponseMessage response, String request) throws ResponseParseException {
        if (!response.getField(0).equals(checksum(request))) {
            throw new ResponseParseException("Odpowiedź terminala (" + response.getType() + ") nie dotyczy wysłanego zlecenia");
        }
        if (response.getType() == MessageType.S2 && !"0".equals(response.getField(1))) {
            throw new ResponseParseException(response.getField(3));
        }
    }

    /** Suma kontrolna CRC32 linii komunikatu (szesnastkowo, 8 cyfr). */
    static String checksum(String line) {
        CRC32 crc = new CRC32();
        crc.update(NumberUtils.convert(line));
        return String.format("%08X", crc.getValue());
    }

    /** Nowy stan kasy dla terminala: data i czas oraz identyfikator sesji. */
    static byte[] generateTerminalState() {
        return NumberUtils.toBytes(String.format("DATA=%1$tY%1$tm%1$td;CZAS=%1$tH%1$tM%1$tS;SESJA=%2$08X",
                new Date(), RANDOM.nextInt()));
    }

    /** Odpowiedź na B2: stan kasy dla zlecenia, o które pyta terminal. */
    static ResponseMessage createStateResponse(ResponseMessageB2 request, byte[] terminalState) {
        return new ResponseMessage(MessageType.B3, request.getField(0), NumberUtils.bytesToString(terminalState));
    }

    static Decimal parseAmount(String amount) {
        return Decimals.parse(amount);
    }

    /** Kwota z kropką i dwoma miejscami po niej; pusty tekst, gdy kwoty nie ma. */
    static String formatAmount(Decimal amount) {
        return amount == null ? "" : amount.toPlainString(2);
    }

    static void storeTerminalState(Settings config, byte[] terminalState) {
        config.set(TERMINAL_STATE_KEY, NumberUtils.bytesToString(terminalState));
    }

    /** Parametry stanu "A=1;B=2" w postaci do dziennika "A: 1, B: 2". */
    static String formatParams(String params) {
        return params.replace(";", ", ").replace("=", ": ");
    }

    static String toDisplayText(String text) {
        return text.replace('~', '\n').trim();
    }

    /**
     * Zadaje pytanie terminala (K1, K7 - tak/nie kasjerowi, K4 - tak/nie klientowi, K2 - liczba,
     * K3 - tekst) i buduje odpowiedź tego samego typu: "T"/"N" albo wpisana wartość (pusta po anulowaniu).
     */
    static ResponseMessage handleRequest(ICardPaymentVisualEditorListener listener, ResponseMessage request) {
        String question = toDisplayText(request.getField(0));
        if (request.getType() == MessageType.K2 || request.getType() == MessageType.K3) {
            IVEExtInfo info = listener.getExtInfo(EVEDialogType.OkCancel, "Terminal płatniczy", question, "",
                    request.getType() == MessageType.K2 ? EVEInputMode.Num : EVEInputMode.Text, 40, 60,
                    EVEAuthorityLevel.OPERATOR, null);
            boolean answered = info != null && info.getDialogResult() != EVEDialogResult.Cancel && info.getResultText() != null;
            return new ResponseMessage(request.getType(), answered ? info.getResultText().trim() : "");
        }
        ACTION_DESTINATION destination = request.getType() == MessageType.K4 ? ACTION_DESTINATION.CUSTOMER : ACTION_DESTINATION.CASHIER;
        return new ResponseMessage(request.getType(), listener.getYesNo(question, null, destination) ? "T" : "N");
    }
}
