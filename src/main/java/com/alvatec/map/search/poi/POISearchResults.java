package com.alvatec.map.search.poi;

import com.alvatec.map.data.POI;

import zendelia.AbstractResultSet;

/**
 * The constructor casts at once, so anything other than an AbstractResultSet fails at construction
 * rather than on first use.
 */
final class POISearchResults implements POISearchInformation {
	
	// Constructor
	public POISearchResults(Object internalObject) {
		
		// Cast local search results
		results = (AbstractResultSet)internalObject;
	}
	
	// Return internal object (search results)
	@Override
	public final Object getInternalObject() { return results; }
	
	// True if more results are available
	@Override
	public final boolean hasMoreResults() {
		return results.hasMoreResults();
	}
	
	// Get count of records in list
	@Override
	public final int getResultCount() {
		// getPOI below builds a new POI on every call, even for the same index.
		return results.getResultCount();
	}
	
	// Returns the POI at the given index
	@Override
	public final POI getPOI(int index) throws IndexOutOfBoundsException {
		// Wrap response in the POI class and return
		return new POI(results.getResultAt(index));
	}
	
	// Internal information object used to convert our interface to one zendelia understands
	private AbstractResultSet results;
}
