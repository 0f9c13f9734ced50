/*
 * Relays request events to a SearchListener. Event type 49 delivers its data as SearchResults
 * through onResults, with the request cast to BaseTask; every other event goes to the base
 * dispatcher.
 */
package zendelia;

import com.navbuilder.nb.NBException;

public final class SearchResultHandler extends RequestEventDispatcher {


    public SearchResultHandler(SearchListener searchListener) {
        super(searchListener);
    }

    @Override
    public final void onResult(com.navbuilder.nb.Request request, int eventType, NBException error, int code, Object data) {
        if(eventType == 49) {
            SearchResults results = (SearchResults)data;
            BaseTask task = (BaseTask)request;
            // With no listener, the results are dropped without error.
            if(listener != null)
                ((SearchListener)listener).onResults(results, task);
        }else {
            super.onResult(request, eventType, error, code, data);
        }
    }
}
