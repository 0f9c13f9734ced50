package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

/**
 * Handles the result of a reverse geocode request and passes it to the {@link RouteCallback}.
 */
public final class ReverseGeocodeHandler extends RequestEventDispatcher {
    public ReverseGeocodeHandler(RouteCallback routeCallback) {
        super(routeCallback);
    }

    /**
     * Called with the result of a request. Reverse geocode results (tag 15) go to the route callback, all others to
     * the superclass.
     * 
     * @param request
     *                The request that completed
     * @param requestTag
     *                The tag that identifies the type of the result
     * @param ice
     *                The error of the request, if any
     * @param itemsProcessed
     *                the number of items that have been processed
     * @param requestResult
     *                The result object of the request
     */
    @Override
    public void onResult(Request request, int requestTag,
            NBException ice, int itemsProcessed, Object requestResult) {
     	// Only tag 15 is handled here; every other tag goes to the superclass unchanged.
     	switch (requestTag) {
        case 15:
            // For tag 15 the result must be a RequestBuffer and the request an
            // AbstractResponseHandler, or these casts throw ClassCastException.
            RequestBuffer rgc = (RequestBuffer) requestResult;
            final AbstractResponseHandler handler = (AbstractResponseHandler) request;
            log("onReverseGeocode: " + rgc.getLocation().toString());
            // Without a listener the result is only logged.
            if (listener != null) {
                ((RouteCallback) listener).onResult(rgc, handler);
            }
            break;
        default:
            super.onResult(request, requestTag, ice, itemsProcessed, requestResult);
            break;
        }
    }
}
