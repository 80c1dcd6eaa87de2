package unnamed;

/**
 * Sygnał przerwania pytania do klienta: zgłaszany, gdy terminal sam zakończył dialog kasjera.
 */
public class AbortSignal {

    private final TerminalPaymentTransaction transaction;

    AbortSignal(TerminalPaymentTransaction transaction) {
        this.transaction = transaction;
    }

    public boolean shouldBreak() {
        return transaction.dialogDone;
    }
}
