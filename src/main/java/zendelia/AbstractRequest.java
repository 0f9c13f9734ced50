/*
 * Base for requests that callers start through startRequest, which subclasses implement.
 */
package zendelia;

public abstract class AbstractRequest implements com.navbuilder.nb.Request {
    protected AbstractRequest() {
    }

    public abstract void startRequest() throws IllegalStateException;
}
