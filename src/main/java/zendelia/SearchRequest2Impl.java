/*
 * execute refuses to start while a search is running; otherwise it tells the listener and starts a
 * PlainRequest that reports back through the SearchContext methods. A reply is parsed into
 * results, given the cookie for the next page and the completeness flag, and passed to the
 * listener before onRequestComplete. Errors and timeouts clear inProgress and tell the listener.
 */
package zendelia;

import com.navbuilder.nb.NBException;

/**
 * Runs a search of the kind its options name (such as fuel prices) as a "proxpoi" query and
 * gives the listener the results.
 */
final class SearchRequest2Impl extends SearchRequest2 implements SearchContext {

    private ResponseListener listener;
    private ProxPoiRequest worker;

    SearchRequest2Impl(ResponseListener listener) {
        this.listener = listener;
    }

    public final void execute(LabeledRequest options) throws IllegalStateException {
        if (inProgress) {
            // A second execute before the first one ends throws, rather than replacing the running
            // worker.
            throw new IllegalStateException("Another request is in progress");
        }
        inProgress = true;
        listener.onRequestStart(this);
        worker = new PlainRequest(options, this);
        worker.start();
    }

    public final void cancelRequest() {
        // Cancelling only stops the worker and clears the flag; the listener is not told.
        if (inProgress && worker != null) {
            worker.cancel();
            worker = null;
        }
        inProgress = false;
    }

    public final void handleResponse(BaseRequest request, TreeNode reply) {
        inProgress = false;
        SearchResults4 results = PlaceParser.parseNearby(reply, worker);
        results.setPayload(readPayload(reply));
        results.setComplete(readComplete(reply));
        listener.onResponse(results);
        listener.onRequestComplete(this);
    }

    public final void handleError(BaseRequest request, NBException error) {
        inProgress = false;
        listener.onRequestError(error, this);
    }

    public final void handleTimeout(BaseRequest request) {
        inProgress = false;
        listener.onRequestTimedOut(this);
    }
}
