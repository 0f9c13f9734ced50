/*
 * Search event handler that handles result code 88 itself and passes every other code to its
 * superclass.
 */
package zendelia;

import com.navbuilder.nb.NBException;

public final class VenueSearchRequest2 extends SearchEventHandler {
	public VenueSearchRequest2(SearchListener paramSearchListener) {
		super(paramSearchListener);
	}

	@Override
	public final void onResult(com.navbuilder.nb.Request paramRequest,
							   int paramInt1,
							   NBException paramNBException,
							   int paramInt2,
							   Object paramObject) {
		// For code 88, the result object must be a SearchResults5 and the request an ActionTask,
		// or the casts fail.
		if (paramInt1 == 88) {
			onSearchResults((SearchResults5) paramObject, (ActionTask) paramRequest);
			return;
		}
		super.onResult(paramRequest, paramInt1, paramNBException, paramInt2, paramObject);
	}

	@Override
	protected final void onSearchResults(SearchResults5 paramSearchResults5, ActionTask paramActionTask) {
		// Logs the search name, then forwards to the listener only if one is set.
		log("VenuePerformanceSearch");
		if (this.listener != null) ((SearchListener) this.listener).onResult(paramSearchResults5, paramActionTask);
	}
}
