/*
 * A SearchEventHandler that handles status 20 itself, casting data to SearchResults5 and the
 * request to ActionTask, and passes every other status to the superclass.
 */
package zendelia;

import com.navbuilder.nb.NBException;

public final class MovieSearchHandler extends SearchEventHandler {
    public MovieSearchHandler(SearchListener listener) {
        super(listener);
    }

    @Override
    public final void onResult(com.navbuilder.nb.Request request, int status, NBException error, int progress, Object data) {
        if(status == 20) {
            this.onSearchResults((SearchResults5)data, (ActionTask)request);
        } else {
            super.onResult(request, status, error, progress, data);
        }

    }

    @Override
    protected final void onSearchResults(SearchResults5 results, ActionTask task) {
        this.log("MovieSearch got " + results.getEventCount() + " results.");
        if(this.listener != null) {
            ((SearchListener)this.listener).onResult(results, task);
        }

    }
}
