/*
 * Checked exception built from a message, a cause, or both, raised by petrol-station controller
 * operations.
 */
package unnamed;

/**
 * Błąd operacji zleconej sterownikowi stacji paliw.
 */
class OperationException extends Exception {

    OperationException(String message) {
        super(message);
    }

    OperationException(String message, Throwable cause) {
        super(message, cause);
    }

    OperationException(Throwable cause) {
        super(cause);
    }
}
