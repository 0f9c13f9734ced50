/*
 * A RetryException carrying no message or cause; only its type tells the reason.
 */
package zendelia;

/**
 * Thrown when a reply names a string id that the template has no key for.
 */
public final class UnknownTemplateKeyException extends RetryException {
    public UnknownTemplateKeyException() {
    }

}
