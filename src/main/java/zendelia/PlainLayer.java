/*
 * A RetryException subclass with only a no-argument constructor.
 */
package zendelia;

public final class PlainLayer extends RetryException {
    public PlainLayer() {
    }
}
