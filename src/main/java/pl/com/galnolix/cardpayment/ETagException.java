/*
 * Checked exception that only code in this package can create.
 */
package pl.com.galnolix.cardpayment;

public class ETagException extends Exception {

    ETagException(String message) {
        super(message);
    }
}
