/*
 * Checked exception for JSON data that cannot be read as expected.
 */
package unnamed;

public class MalformedDataException extends Exception {

    public MalformedDataException(String message) {
        super(message);
    }
}
