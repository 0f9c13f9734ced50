package com.alvatec.map.search.weather;

import com.alvatec.common.NBIObject;
import com.alvatec.map.data.WeatherPOI;

import zendelia.BaseRouteRequest;
import zendelia.TrackLayer;

/**
 * The constructor casts at once, so anything other than a BaseRouteRequest fails at construction.
 */
final class WeatherSearchResults implements NBIObject, WeatherSearchInformation {
	
	// Constructor
	public WeatherSearchResults(Object internalObject) {

		// Cast weather search results
		results = (BaseRouteRequest)internalObject;
	}
	
	// Returns internal object (weather results)
	@Override
	public final Object getInternalObject() { return results; }
	
	// Returns WeatherPOI containing the returned response
	@Override
	public final WeatherPOI getWeatherPOI() {
		// A null track yields a null WeatherPOI, so callers must check before use.
		final TrackLayer track = results.getRequest();
		// Return data inside WeatherPOI object
		return (track != null ? new WeatherPOI(track) : null);
	}
	
	// Returns true if more results are available
	@Override
	public final boolean hasMoreResults() {
		return results.hasMoreResults();
	}
	
	// Internal information object used to convert our interface to one zendelia understands
	private BaseRouteRequest results;
}
