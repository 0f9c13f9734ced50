/*
 * Runs one local search at a time and relays its lifecycle to a SearchListener. execute marks the
 * task busy, builds a PlainRequest that calls back into this object, notifies onRequestStart, then
 * starts it. A response is turned into SearchResults3 from its "proxmatch" children, payload and
 * completion flag, and then onResults and onRequestComplete fire. Error, timeout and cancelRequest
 * clear the busy flag.
 */
package zendelia;

import com.navbuilder.nb.NBException;

import java.util.Enumeration;

public final class LocalSearchTask extends BaseTask implements SearchContext {
    private SearchListener listener;
    private PlainRequest activeRequest;

    public LocalSearchTask(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * Only notifies the listener; inProgress is left as it is, unlike cancelRequest.
     */
    @Override
    public final void handleCancel(BaseRequest request) {
        this.listener.onRequestCancelled(this);
    }

    @Override
    public final void handleProgress(BaseRequest request, int progress) {
        this.listener.onRequestProgress(progress, this);
    }

    @Override
    public final void handleError(BaseRequest request, NBException e) {
        this.inProgress = false;
        this.listener.onRequestError(e, this);
    }

    @Override
    public final void handleResponse(BaseRequest request, TreeNode response) {
        try {
            // Cleared before any listener call, so a listener may start the next search from its
            // callbacks, and the flag stays cleared if parsing throws.
            this.inProgress = false;
            SearchResults3 results = new SearchResults3();
            Enumeration enumeration = response.childrenNamed("proxmatch");

            while (enumeration.hasMoreElements()) {
                // Each "proxmatch" child becomes one result, in document order.
                ZoomedLayer place = PlaceParser.parseSimplePlace((TreeNode) enumeration.nextElement());
                results.addResult(place);
            }

            results.setTag(readPayload(response));
            results.setFlag(readComplete(response));
            this.listener.onResults(results, this);
            this.listener.onRequestComplete(this);
        } catch (Exception e) {
            DebugLog.logMessage("Internal Exception on Local Search Handling", 2L, (byte) 2);
            DebugLog.logMessage(e.getMessage(), 2L, (byte) 2);
            this.listener.onRequestError(new NBException(66, e), this);
        }
    }

    @Override
    public final void execute(SearchOptions queryParams) {
        // Throws IllegalStateException while a search is running; the flag is set before start so
        // that a reentrant call is refused.
        if (this.inProgress) {
            throw new IllegalStateException("Another request is in progress");
        } else {
            this.inProgress = true;
            this.activeRequest = new PlainRequest(queryParams, this);
            this.listener.onRequestStart(this);
            this.activeRequest.start();
        }
    }

    @Override
    public final void handleTimeout(BaseRequest request) {
        this.inProgress = false;
        this.listener.onRequestTimedOut(this);
    }

    @Override
    public final void cancelRequest() {
        // The request is cancelled only if one is active, but the busy flag is cleared in every
        // case.
        if (this.inProgress && this.activeRequest != null) {
            this.activeRequest.cancel();
            this.activeRequest = null;
        }

        this.inProgress = false;
    }
}
