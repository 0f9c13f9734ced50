/*
 * Handles event 16 as a local search result. It logs the result count and passes the result set
 * and request to the LocalSearchCallback. Any other event id goes to RequestEventDispatcher's
 * generic handling.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

public final class LocalSearchListener extends RequestEventDispatcher {
    public LocalSearchListener(LocalSearchCallback sdkCallback) {
        super(sdkCallback);
    }

    @Override
    public final void onResult(Request req, int eventId, NBException exception, int progress, Object response) {
        switch (eventId) {
            case 16:
                // response must be an AbstractResultSet and req a LocalSearchRequest, or these casts
                // throw ClassCastException.
                AbstractResultSet r = (AbstractResultSet) response;
                LocalSearchRequest p = (LocalSearchRequest) req;
                log("onLocalSearch: got " + r.getResultCount() + " results.");
                // The stored listener is cast back to LocalSearchCallback, the type the
                // constructor takes; with no listener the result is only logged.
                if (this.listener != null) {
                    ((LocalSearchCallback) this.listener).onLocalSearchResult(r, p);
                    return;
                }
                return;
            default:
                super.onResult(req, eventId, exception, progress, response);
                return;
        }
    }
}
