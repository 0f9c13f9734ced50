package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

import java.util.Enumeration;

/**
 * Runs an event search and reports the results to a {@link SearchListener}. A search in progress can be cancelled
 * with {@link #cancelRequest()}. Its {@link SummaryHandler} handles the results of an event summary
 * search on the listener's side.
 */
public final class EventSearchRequest extends ActionTask implements
        SearchContext {
    private SearchListener listener;
    private EventSearchWorker worker;

    public EventSearchRequest(SearchListener l) {
        this.listener = l;
    }

    /**
     * Starts the search and listens for the results.
     * 
     * @param poiSearchRequest
     *            the information used for search request, such as search criteria
     */
    @Override
    public final void execute(EventSearchQuery poiSearchRequest) {
        // Only one search runs at a time; inProgress is cleared by a response, an error, a timeout
        // or cancelRequest.
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        }
        inProgress = true;
        worker = new EventSearchWorker(poiSearchRequest, this);
        listener.onRequestStart(this);
        worker.start();
    }

    @Override
    public final void handleCancel(BaseRequest r) {
        listener.onRequestCancelled(this);
    }

    @Override
    public final void handleProgress(BaseRequest r, int percentComplete) {
        listener.onRequestProgress(percentComplete, this);
    }

    @Override
    public final void handleError(BaseRequest r, NBException error) {
        inProgress = false;
        listener.onRequestError(error, this);
    }

    @Override
    public final void handleResponse(BaseRequest r, TreeNode geobuf) {
        try {
            // Cleared first so the listener may start a new search from its callbacks.
            inProgress = false; // we are done
            RouteResultList event = new RouteResultList();
            Enumeration child = geobuf.getChildren();
            int count = 0;
            // Tags compare case-insensitively; children with other tags are skipped.
            while (child.hasMoreElements()) {
                TreeNode ce = (TreeNode) child.nextElement();
                String tag = ce.getName();
                if (tag.equalsIgnoreCase("proxmatch")) {
                    RouteView result = PlaceParser.parseEvent(ce);
                    // count is the zero-based index among proxmatch children and is used to look
                    // up each match's proximity.
                    result.setSearchInfo(PlaceParser.createSearchInfo(worker, count));
                    event.addPoi(result);
                    count += 1;
                } else if (tag.equalsIgnoreCase("proxmatch-summary")) {
                    int number = (int) TileMapRequest.readLong(ce, "count");
                    // Unpack the big-endian "time" value.
                    byte[] time = ce.getAttribute("time");
                    long scc = 0L;
                    // At most 8 bytes fit a long. For example, {0x01, 0x02} unpacks to 0x0102 =
                    // 258, and an empty array to 0.
                    if (time.length > 8) {
                        throw new IllegalArgumentException("beunpack input too long");
                    }
                    int index = time.length - 1;
                    int shift = 0;
                    while (index >= 0) {
                        scc |= (long) (time[index] & 0xff) << shift;
                        index--;
                        shift += 8;
                    }
                    // Eight bytes with the top bit set give a negative value, which is rejected.
                    if (scc < 0L) {
                        throw new IllegalArgumentException("beunpack result is negative");
                    }
                    long ts = Long.parseLong(FieldCodec.readString(ce, "utc-offset"));
                    QueryResult qr = new QueryResult(number, scc, ts);
                    qr.setHeader(CategoryParser.parse(ChildElements.getChild(ce,
                            "category")));
                    qr.setFilters(new PairList(ChildElements.getChild(ce,
                            "search-filter")));
                    Enumeration content = ce.childrenNamed("event-content");
                    if (content != null) {
                        while (content.hasMoreElements()) {
                            qr.addEntry(EventDataParser.parsePlace((TreeNode) content
                                    .nextElement()));
                        }
                    }
                    event.addSegment(qr);
                } else if (tag.equalsIgnoreCase("proxmatch-content")) {
                    TreeNode content = ChildElements.getChild(ce, "event-content");
                    PoiMetadata pd = EventDataParser.parsePlace(content);
                    pd.addAttributes(new PairList(ChildElements.getChild(ce,
                            "search-filter")));
                    event.addEvent(pd);
                }
            }
            // The result is delivered only after every child has been parsed.
            event.setPayload(readPayload(geobuf));
            event.setFlag(readComplete(geobuf));
            this.listener.onResult(event, this);
            this.listener.onRequestComplete(this);
        } catch (Exception ex) {
            // Any parse failure, such as a missing attribute or a non-numeric utc-offset, becomes
            // an NBException with code 66.
            DebugLog.logMessage("Internal Exception on Event Search Handling", 32L, (byte) 2);
            DebugLog.logMessage(ex.getMessage(), 32L, (byte) 2);
            listener.onRequestError(new NBException(66, ex), this);
        }
    }

    @Override
    public void handleTimeout(BaseRequest r) {
        inProgress = false;
        listener.onRequestTimedOut(this);
    }

    // ////////////////////////////////////////////////////////////////////// SearchContext

    /**
     * Method for cancelling the search in progress.
     */
    @Override
    public final void cancelRequest() {
        // The worker is cancelled only while a search runs; inProgress is cleared either way.
        if (inProgress && worker != null) {
            worker.cancel();
            worker = null;
        }
        this.inProgress = false;
    }

    /**
     * Return true if the search is being executed otherwise return false when no search
     * performed or the search is finished.
     */
    @Override
    public final boolean isRequestInProgress() {
        return this.inProgress;
    }

    /**
     * Handles the results of an event summary search.
     */
    public static final class SummaryHandler extends SearchEventHandler {
        /**
         * Constructor.
         * 
         * @param listener Listener for handling response.
         */
        public SummaryHandler(SearchListener listener) {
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
        public final void onResult(Request request, int statusCode, NBException errorCode, int numTotalResults,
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
}
