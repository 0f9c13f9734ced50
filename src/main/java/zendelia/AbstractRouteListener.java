/*
 * Base for request types that subclasses run over a given ReferenceRange through execute.
 */
package zendelia;

public abstract class AbstractRouteListener implements com.navbuilder.nb.Request {
    protected AbstractRouteListener() {
    }

    public abstract void execute(ReferenceRange range) throws IllegalStateException;
}
