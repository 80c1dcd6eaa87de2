package unnamed;

/**
 * Przerwanie transakcji, na którą terminal wiadomości jeszcze czeka.
 */
class CancelRequest implements TerminalMessage {

    @Override
    public String serialize() {
        return "A1";
    }
}
