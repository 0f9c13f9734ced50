/*
 * Runs one network-info lookup at a time. onResponse wraps the list in a RequestTask that also
 * receives this handler, marks a request as in progress and starts it. cancelRequest cancels that
 * task and clears the state, and clear clears it without cancelling, so another request may begin.
 */
package zendelia;

public final class AsyncRequestHandler extends ResponseHandler2 {
    private NetworkFixListener listener;
    private boolean requestInProgress;
    private RequestTask currentRequest;

    public AsyncRequestHandler(NetworkFixListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(NetworkInfoList aList) throws IllegalStateException {
        // A second call before cancelRequest or clear throws instead of replacing the running
        // task.
        if (this.requestInProgress) {
            throw new IllegalStateException("Another request in progress");
        }
        this.currentRequest = new RequestTask(aList, this.listener, this);
        if (Debug.enabled) {
            EventLogger.logCellIdRequests(aList);
        }
        this.requestInProgress = true;
        this.currentRequest.start();
    }

    @Override
    public final void cancelRequest() {
        if (this.requestInProgress) {
            this.requestInProgress = false;
            this.currentRequest.cancel();
            this.currentRequest = null;
        }
    }

    /**
     * Resets the in-progress state without calling cancel on the task.
     */
    final void clear() {
        this.requestInProgress = false;
        this.currentRequest = null;
    }

    @Override
    public final boolean isRequestInProgress() {
        return this.requestInProgress;
    }
}
