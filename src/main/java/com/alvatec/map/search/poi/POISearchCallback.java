package com.alvatec.map.search.poi;

import zendelia.AbstractResultSet;
import zendelia.RequestAdapter;
import zendelia.LocalSearchCallback;
import zendelia.LocalSearchRequest;

/**
 * The casts in onLocalSearchResult assume mRequest and mListener are the request and listener
 * passed here.
 */
final class POISearchCallback extends RequestAdapter implements LocalSearchCallback {
	
	public POISearchCallback(POISearchRequest newRequest, POISearchListener newListener) {
		// Call base class with the request and listener objects
		super(newRequest, newListener);
	}
	
	/**
	 * The transaction argument is not used. Each delivery gets a new POISearchResults wrapper.
	 */
	@Override
	public final void onLocalSearchResult(AbstractResultSet searchResults, LocalSearchRequest transaction) {
		// Notify the listener with the search results
		((POISearchListener)mListener).onLocalSearch(new POISearchResults(searchResults), (POISearchRequest)mRequest);
	}
	
}
