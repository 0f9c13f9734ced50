/*
 * Handles search events from a SearchEventHandler. Event 86 is treated as a SearchResults5 for an
 * ActionTask request, and every other event goes to the inherited handling. Results are logged
 * with their POI count and passed to the listener if one is set.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

public final class MovieShowtimeHandler extends SearchEventHandler {
	
    public MovieShowtimeHandler(final SearchListener searchListener) {
        super(searchListener);
    }

    @Override
    public final void onResult(final Request request, final int n, final NBException ex, final int n2, final Object o) {
        // The casts rely on event 86 always carrying SearchResults5 data and an ActionTask
        // request.
        if (n == 86) {
            this.onSearchResults((SearchResults5)o, (ActionTask)request);
        }
        else {
            super.onResult(request, n, ex, n2, o);
        }
    }

    @Override
    protected final void onSearchResults(final SearchResults5 obj, final ActionTask actionTask) {
        this.log("MovieShowtimeSearch got " + obj.getPOICount() + " results.");
        if (this.listener != null) {
            ((SearchListener)this.listener).onResult(obj, actionTask);
        }
    }
}
