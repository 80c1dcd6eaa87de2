package unnamed;

import lombok.Setter;

/**
 * Zlecenie raportu terminala wiadomości; kod operacji "20" zamyka dzień.
 */
@Setter
class DayReportRequest implements TerminalMessage {

    private String operationCode = "";
    private String description = "";

    @Override
    public String serialize() {
        return String.join("|", "R1", operationCode, description);
    }
}
