/*
 * Thrown for a packed document with no node, carrying a fixed message.
 */
package zendelia;

/**
 * A packed document that holds no node.
 */
public class InvalidResultException extends ServiceException {

    public InvalidResultException() {
        super("empty result document");
    }
}
