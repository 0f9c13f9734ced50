/*
 * Unchecked, so callers need not declare it; it keeps only a message.
 */
package zendelia;

/**
 * A value read from a reply that has the wrong form.
 */
public class BaseSource extends RuntimeException {

    public BaseSource(String message) {
        super(message);
    }
}
