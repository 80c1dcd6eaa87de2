package unnamed;

import java.util.Arrays;

/**
 * Komunikat terminala wiadomości (a także odpowiedź kasy na jego pytanie): jedna linia, najpierw typ,
 * potem pola rozdzielone znakiem '|'.
 */
class ResponseMessage implements TerminalMessage {

    /**
     * B2 - terminal pyta o stan kasy, B3 - stan kasy, S2 - wynik operacji, B4 - koniec sesji,
     * I1 - tekst do wyświetlenia, K1..K7 - pytania do kasjera lub klienta, EMPTY - nic nie nadeszło.
     */
    enum MessageType {
        B2, B3, S2, B4, I1, K1, K2, K3, K4, K7, EMPTY
    }

    static final ResponseMessage EMPTY = new ResponseMessage(MessageType.EMPTY);

    private static final String SEPARATOR = "|";

    private final MessageType type;
    private final String[] fields;

    ResponseMessage(MessageType type, String... fields) {
        this.type = type;
        this.fields = fields;
    }

    MessageType getType() {
        return type;
    }

    /** Pole o podanym numerze (od 0, po typie); pusty tekst, gdy go brak. */
    String getField(int index) {
        return index < fields.length ? fields[index] : "";
    }

    @Override
    public String serialize() {
        return type + SEPARATOR + String.join(SEPARATOR, fields);
    }

    static ResponseMessage parse(String line) throws ResponseParseException {
        String[] parts = line.split("\\|", -1);
        String[] fields = Arrays.copyOfRange(parts, 1, parts.length);
        MessageType type;
        try {
            type = MessageType.valueOf(parts[0]);
        } catch (IllegalArgumentException e) {
            throw new ResponseParseException("Nieznany komunikat terminala: " + line);
        }
        switch (type) {
            case B2:
                return new ResponseMessageB2(fields);
            case S2:
                return new ResponseMessageS2(fields);
            case B4:
                return new ResponseMessageB4(fields);
            case I1:
                return new ResponseMessageI1(fields);
            case K1:
                return new ResponseMessageK1(fields);
            case K2:
                return new ResponseMessageK2(fields);
            case K3:
                return new ResponseMessageK3(fields);
            case K4:
                return new ResponseMessageK4(fields);
            case K7:
                return new ResponseMessageK7(fields);
            default:
                throw new ResponseParseException("Nieoczekiwany komunikat terminala: " + line);
        }
    }
}
