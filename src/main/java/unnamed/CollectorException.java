/*
 * Checked exception carrying a message and, optionally, the underlying cause.
 */
package unnamed;

public class CollectorException extends Exception {

    public CollectorException(String message) {
        super(message);
    }

    public CollectorException(String message, Throwable cause) {
        super(message, cause);
    }
}
