/*
 * Unchecked exception whose message names the required child that was not found.
 */
package zendelia;

public final class MissingChildException extends RuntimeException {
    public MissingChildException(String name) {
        super("required child not found: " + name);
    }
}
