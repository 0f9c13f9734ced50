package zendelia;

/**
 * Exception type that adds no state to RetryException.
 */
public final class DefaultSession extends RetryException {
    public DefaultSession() {
    }

}
