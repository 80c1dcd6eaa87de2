package unnamed;

import lombok.Setter;

/**
 * Zlecenie sparowania kasy z terminalem wiadomości kluczem podanym przez terminal.
 */
@Setter
class PairingRequest implements TerminalMessage {

    private String key = "";
    private String vendor = "";
    private String applicationName = "";
    private String stationName = "";

    @Override
    public String serialize() {
        return String.join("|", "P1", key, vendor, applicationName, stationName);
    }
}
