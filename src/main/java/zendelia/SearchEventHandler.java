/*
 * Routes result type 24 to search handling, which logs the POI count and passes the results and
 * the task to the SearchListener; every other type goes to the base dispatcher.
 */
package zendelia;

import com.navbuilder.nb.NBException;

public class SearchEventHandler extends RequestEventDispatcher {
    public SearchEventHandler(SearchListener listener) {
        super(listener);
    }

    public void onResult(com.navbuilder.nb.Request handle, int type, NBException error, int status, Object result) {
        if(type == 24) {
            // The casts assume that type 24 carries a SearchResults5 result and an ActionTask
            // handle.
            this.onSearchResults((SearchResults5)result, (ActionTask)handle);
        } else {
            super.onResult(handle, type, error, status, result);
        }

    }

    protected void onSearchResults(SearchResults5 results, ActionTask task) {
        this.log("EventSearch got " + results.getPOICount() + " results.");
        // Without a listener, the results are only logged.
        if(this.listener != null) {
            ((SearchListener)this.listener).onResult(results, task);
        }

    }
}
