package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.NBRequest;

/**
 * Handles the results of an event summary search.
 */
public final class EventSearchRequest extends SearchEventHandler {
    /**
     * Constructor.
     * 
     * @param listener Listener for handling response.
     */
    public EventSearchRequest(SearchListener listener) {
        super(listener);
    }

    /**
     * Handles a status event of a request; summary results are passed on to
     * onSearchResults, everything else to the base class.
     * 
     * @param request The request that was being processed.
     * @param statusCode The status code of the event.
     * @param errorCode The error, if any.
     * @param numTotalResults The total number of results.
     * @param response The response from the server.
     */
    @Override
    public final void onResult(NBRequest request, int statusCode, NBException errorCode, int numTotalResults,
            Object response) {
        // Status 23 marks summary results. response must be a SearchResults5 and request an
        // ActionTask, or the casts throw.
        if (statusCode == 23) {
            onSearchResults((SearchResults5) response, (ActionTask) request);
        } else {
            super.onResult(request, statusCode, errorCode, numTotalResults, response);
        }
    }

    /**
     * Logs the result count and passes the results to the listener.
     */
    @Override
    protected final void onSearchResults(SearchResults5 response, ActionTask request) {
        // response must not be null.
        log("EventSummarySearch got " + response.getCategoryCount() + " results.");
        // Without a listener the results are only logged. The listener must be a SearchListener.
        if (listener != null) {
            ((SearchListener) listener).onResult(response, request);
        }
    }
}
