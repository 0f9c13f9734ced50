/*
 * A request queue that skips a progress state whose progress equals that of the last queued
 * request. It remembers that last request and forgets it once a status-9 request is the last one
 * seen when next is called.
 */
package zendelia;

public final class LatestRequestQueue extends BaseQueue {

    private RequestState lastRequest;

    public LatestRequestQueue(int capacity) {
        // The base queue capacity is always 50, whatever capacity is passed.
        super(50);
    }

    @Override
    public final boolean add(BaseRecord baserecord) {
        boolean added = false;
        RequestState previous = lastRequest;
        RequestState request = (RequestState)baserecord;
        // A progress state repeating the last queued progress is not queued again
        if(request.status != 7 || previous == null || previous.progress != request.progress) {
            RequestState stored = request;
            // With keepState, a clone is queued and remembered instead of the caller's object.
            if(request.keepState)
                stored = (RequestState)request.clone();
            lastRequest = stored;
            added = super.add(lastRequest);
        }
        return added;
    }

    @Override
    public final BaseRecord next() {
        // Clearing the remembered request means the next progress state is queued even if its
        // progress value repeats.
        if(lastRequest != null && lastRequest.status == 9)
            lastRequest = null;
        return (RequestState)super.next();
    }


}
