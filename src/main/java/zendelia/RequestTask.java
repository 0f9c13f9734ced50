/*
 * Runs one "network-location" query. start sets inProgress, tells the listener, and starts a
 * NetworkQuery whose fillRequest writes the stored cell and Wi-Fi list. The query's callbacks go
 * to handleResponse, handleError and handleTimeout. Each of these calls done, which clears
 * inProgress and the handler, before it tells the listener. cancel only stops the query and clears
 * the flag; it tells the listener nothing.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;
import com.navbuilder.nb.RequestListener;

/**
 * A task that runs one query and reports to a listener, naming the handler that started it. Run
 * with a list of cells and Wi-Fi access points, it is the "network-location" query: the server
 * locates the device from them, and the listener (a NetworkFixListener) gets the position fix.
 */
public class RequestTask extends NetworkRequest implements SearchContext, ResultListener {

    protected RequestListener listener;
    protected Request handler;
    /**
     * Null when the task is built with the public constructor; only the package constructor sets
     * it.
     */
    private NetworkInfoList networks;
    /**
     * The running query; it is null before start and after cancel.
     */
    private AsyncQuery worker;

    public RequestTask(RequestListener listener, Request handler) {
        this.listener = listener;
        this.handler = handler;
    }

    RequestTask(NetworkInfoList networks, NetworkFixListener listener, AsyncRequestHandler handler) {
        this(listener, handler);
        this.networks = networks;
    }

    /** Sends the network location query. */
    public void start() {
        inProgress = true;
        listener.onRequestStart(handler);
        worker = new NetworkQuery();
        worker.start();
    }

    public void cancel() {
        if (worker != null) {
            worker.cancel();
            worker = null;
        }
        inProgress = false;
    }

    public void cancelRequest() {
        cancel();
    }

    public void onEvent(RequestEvent event) {
        // The cast throws ClassCastException for any event that is not an AuthenticationQuery. An
        // event that is one reaches the overload below, which throws unless a subclass overrides
        // it.
        onEvent((AuthenticationQuery) event);
    }

    /** Starts the task for an authentication; only an authentication task takes one. */
    public void onEvent(AuthenticationQuery query) {
        throw new IllegalStateException("not an authentication task");
    }

    private void done() {
        inProgress = false;
        // Only an AsyncRequestHandler is cleared; any other handler is left as it is.
        if (handler instanceof AsyncRequestHandler) {
            ((AsyncRequestHandler) handler).clear();
        }
    }

    /** The position the server found: a "point" child and an "accuracy" in meters. */
    public void handleResponse(BaseRequest request, TreeNode reply) {
        // done runs first, so inProgress is already false when the listener hears of the position
        // or the error.
        done();
        TreeNode point = ChildElements.getChild(reply, "point");
        if (point == null) {
            ((NetworkFixListener) listener).onFixError(9030, (ResponseHandler2) handler);
            return;
        }
        // The casts below need the listener to be a NetworkFixListener and the handler a
        // ResponseHandler2; otherwise a ClassCastException follows. The accuracy attribute is read
        // as an integer number of meters.
        GeoPoint position = new GeoPoint(point);
        ((NetworkFixListener) listener).onFix(new PositionFix(new GeoPoint2(position.latitude, position.longitude),
                IntAttribute.readIntAttribute(reply, "accuracy"), ""), (ResponseHandler2) handler);
        listener.onRequestComplete(handler);
    }

    public void handleError(BaseRequest request, NBException error) {
        done();
        listener.onRequestError(error, handler);
    }

    public void handleTimeout(BaseRequest request) {
        done();
        listener.onRequestTimedOut(handler);
    }

    public void handleCancel(BaseRequest request) {
        done();
        listener.onRequestCancelled(handler);
    }

    /** The "network-location" query; its events go to the task. */
    private final class NetworkQuery extends AsyncQuery {

        @Override
        protected final String getType() {
            return "network-location";
        }

        @Override
        public final void fillRequest(XmlNode root) {
            // networks is read when the request is filled, so it must be set by then.
            NetworkInfoRecorder.recordNetworkInfo(root, networks);
        }

        @Override
        public final void onResponse(BaseRequest request, TreeNode reply) {
            RequestTask.this.handleResponse(request, reply);
        }

        @Override
        public final void onError(BaseRequest request, NBException error) {
            RequestTask.this.handleError(request, error);
        }

        /** The timeout, as AsyncQuery names it. */
        @Override
        public final void onComplete(BaseRequest request) {
            RequestTask.this.handleTimeout(request);
        }
    }
}
