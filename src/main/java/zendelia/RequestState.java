/*
 * Tracks one request's listener, request, result data, status, progress and error, plus a
 * keepState flag. clone makes a shallow copy, and reset clears the request fields for reuse.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

public final class RequestState extends BaseRecord {
    public int progress;
    public ResponseListener2 listener;
    public Request request;
    public Object data;
    public int status;
    public NBException error;
    boolean keepState;

    public RequestState() {
        super(3);
    }

    public RequestState(final boolean keepState) {
        this();
        this.keepState = keepState;
    }

    @Override
    public final Object clone() {
        // The copy always has keepState false, whatever this instance holds, and shares the same
        // listener, request, data and error objects.
        final RequestState requestState = new RequestState(false);
        requestState.listener = this.listener;
        requestState.request = this.request;
        requestState.data = this.data;
        requestState.status = this.status;
        requestState.progress = this.progress;
        requestState.error = this.error;
        return requestState;
    }

    /**
     * keepState and the inherited count are left as they are.
     */
    public final void reset() {
        this.progress = 0;
        this.status = 0;
        this.data = null;
        this.listener = null;
        this.request = null;
        this.error = null;
    }
}
