/*
 * Extends RuntimeException and wraps either a message or a cause, such as an IOException from
 * serializing.
 */
package zendelia;

/**
 * A persistent store failed or is closed. Unchecked, as stores throw it from methods that do not
 * declare it.
 */
public class StoreException extends RuntimeException {

    public StoreException(String message) {
        super(message);
    }

    public StoreException(Throwable cause) {
        super(cause);
    }
}
