/*
 * Abstract request whose subclasses handle RouteRequestParams in onResponse.
 */
package zendelia;

public abstract class ResponseHandler
        implements com.navbuilder.nb.Request {
    protected ResponseHandler() {
    }

    public abstract void onResponse(final RouteRequestParams data);
}
