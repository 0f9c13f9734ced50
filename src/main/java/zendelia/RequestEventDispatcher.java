/*
 * Translates numbered request events into calls on an SDK RequestListener. Ids 5 to 10 map in
 * order to start, cancelled, progress, timed out, complete and error. Each of these is logged
 * first and forwarded only when a listener is set, and any other id is ignored. Subclasses such as
 * LocalSearchListener handle their own ids and pass the rest here.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;
import com.navbuilder.nb.RequestListener;

public class RequestEventDispatcher implements ResponseListener2 {
    protected RequestListener listener;
    private LogChannel logger;

    public RequestEventDispatcher(RequestListener sdkListener) {
        // Log channel that subclasses write to through log(), always at info level.
        this.logger = DebugLog.newTimer(1152921504606846976L);
        this.listener = sdkListener;
    }

    protected final void log(String message) {
        this.logger.info(message);
    }

    @Override
    public void onResult(Request req, int eventId, NBException exception, int progress, Object response) {
        switch (eventId) {
            case 5:
                log("APP: Request start event posted");
                if (this.listener != null) {
                    this.listener.onRequestStart(req);
                }
                break;
            case 6:
                log("APP: Request cancelled posted");
                if (this.listener != null) {
                    this.listener.onRequestCancelled(req);
                }
                break;
            // Only the progress event passes the progress value, and only the error event passes
            // the exception.
            case 7:
                log("APP: Request progress event posted");
                if (this.listener != null) {
                    this.listener.onRequestProgress(progress, req);
                }
                break;
            case 8:
                log("APP: Request timed out event posted");
                if (this.listener != null) {
                    this.listener.onRequestTimedOut(req);
                }
                break;
            case 9:
                log("APP: Request complete event posted");
                if (this.listener != null) {
                    this.listener.onRequestComplete(req);
                }
                break;
            case 10:
                log("APP: Request error event posted");
                if (this.listener != null) {
                    this.listener.onRequestError(exception, req);
                }
                break;
            default:
                // Unknown ids are dropped without any log line.
                break;
        }
    }
}
