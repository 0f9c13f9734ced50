/*
 * Routes request outcomes to listeners. Type 14 is treated as a geocode result: the payload is
 * cast to SearchResults2 and the request to AbstractRouteListener, and both are passed to the
 * listener's onSearchResult. Every other type goes to the superclass handling.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

public final class GeocodeResponseHandler extends RequestEventDispatcher {

	public GeocodeResponseHandler(SearchResultListener2 resultListener) {
		super(resultListener);
	}

	@Override
	public final void onResult(Request action, int type, NBException ex, int statusCode, Object payload) {

		// 14: geocode result
		if (type == 14) {
			SearchResults2 results = (SearchResults2) payload;
			AbstractRouteListener requester = (AbstractRouteListener) action;
			
			log("onGeocode: got " + results.getResultCount() + " results.");	// debug
			// With no listener the geocode result is only logged and then dropped.
			if (this.listener != null) {
				((SearchResultListener2) listener).onSearchResult(results, requester);
			}
		}
		else {	
			//Not a geocoding responce
			super.onResult(action, type, ex, statusCode, payload);
		}
	}
}
