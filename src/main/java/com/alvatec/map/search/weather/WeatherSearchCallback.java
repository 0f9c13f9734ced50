package com.alvatec.map.search.weather;

import zendelia.ActionHandler;
import zendelia.BaseRouteRequest;
import zendelia.RequestAdapter;
import zendelia.WeatherResultListener;

final class WeatherSearchCallback extends RequestAdapter implements WeatherResultListener {
	
	/**
	 * The casts in onWeatherResult assume mRequest and mListener are the request and listener
	 * passed here.
	 */
	public WeatherSearchCallback(WeatherSearchRequest newRequest, WeatherSearchListener newListener) {
		// Call base class with the request and listener objects
		super(newRequest, newListener);
	}
	
	/**
	 * track becomes the results object. actionHandler is not used.
	 */
	@Override
	public final void onWeatherResult(BaseRouteRequest track, ActionHandler actionHandler) {
		
		// Notify the listener with the weather results
		((WeatherSearchListener)mListener).onWeatherSearch(new WeatherSearchResults(track), (WeatherSearchRequest)mRequest);
	}
}
