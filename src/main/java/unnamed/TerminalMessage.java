package unnamed;

/**
 * Komunikat wysyłany do terminala wiadomości: jedna linia tekstu.
 */
interface TerminalMessage {

    String serialize();
}
