/*
 * Handles search events from a SearchEventHandler. Event 75 is treated as a SearchResults5 for an
 * ActionTask request, and every other event goes to the inherited handling. Results are logged and
 * passed to the listener if one is set.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

public final class VenueSearchRequest extends SearchEventHandler {
    public VenueSearchRequest(final SearchListener searchListener) {
        super(searchListener);
    }

    @Override
    public final void onResult(final Request request, final int n, final NBException ex, final int n2, final Object o) {
        // The casts rely on event 75 always carrying SearchResults5 data and an ActionTask
        // request.
        if (n == 75) {
            this.onSearchResults((SearchResults5)o, (ActionTask)request);
        }
        else {
            super.onResult(request, n, ex, n2, o);
        }
    }

    @Override
    protected final void onSearchResults(final SearchResults5 searchResults5, final ActionTask actionTask) {
        this.log("VenueSearch");
        if (this.listener != null) {
            ((SearchListener)this.listener).onResult(searchResults5, actionTask);
        }
    }
}
