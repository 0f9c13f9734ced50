package com.alvatec.map.search.weather;

import com.navbuilder.nb.NBContext;
import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.search.SearchRequest;

import zendelia.ActionHandler;
import zendelia.ContextWrapper;
import zendelia.GeoPoint2;
import zendelia.LocationRequest;
import zendelia.RequestHandle;
import zendelia.WeatherProvider;
import zendelia.WeatherSearchAdapter;

/**
 * The constructor either throws IllegalArgumentException or sets request, so every built instance
 * holds a handle.
 */
public class WeatherSearchRequest extends SearchRequest implements NBIObject {
	
	// Constructor
	public WeatherSearchRequest(NBIContext context, Coordinates coordinates, int searchMode, WeatherSearchListener searchListener) {
		// Check for NULL entries
		if (context == null || coordinates == null || searchListener == null) {
			// A parameter is invalid - throw IllegalArgumentException
			if (context == null)
				throw new IllegalArgumentException("context is null");
			else if (coordinates == null)
				throw new IllegalArgumentException("center is null");
			else if (searchListener == null)
				throw new IllegalArgumentException("listener is null");
		}
		else {
			// Create a WeatherProvider centered on the supplied coordinates
			final WeatherProvider weatherProvider = new WeatherProvider(new GeoPoint2(coordinates.getLatitude(), coordinates.getLongitude()));
			
			// Set the search mode
			switch (searchMode) {
			// Mode 2 sets only the second flag and mode 4 only the third. Any other value clears
			// all three.
			case 2:
				weatherProvider.setFlags(false, true, false);
				break;
			case 4:
				weatherProvider.setFlags(false, false, true);
				break;
			default:
				weatherProvider.setFlags(false, false, false);
				break;
			}
			
			// Use language from context
			weatherProvider.setLanguage(((ContextWrapper)context.getInternalObject()).getLanguage());
			
			// Create internal class to handle response from search request
			WeatherSearchCallback localSearchCb = new WeatherSearchCallback(this, searchListener);
			
			context.getInternalObject();
			
			// Create WeatherSearchAdapter
			WeatherSearchAdapter locSearchAdapter = new WeatherSearchAdapter(localSearchCb);
			
			// The service context is checked only after the provider and callback exist. An absent
			// or invalid one aborts construction and no request is made.
			NBContext serviceContext = ContextWrapper.getServiceContext();
			LocationRequest locationRequest = new LocationRequest(locSearchAdapter);
			if (serviceContext == null || !serviceContext.isValid()) {
				throw new IllegalArgumentException("Invalid Context");
			}
			if (locationRequest == null) {
				throw new IllegalArgumentException("listener cannot be null");
			}
			
			// Set-up the search context
			zendelia.WeatherSearchRequest searchRequestConfig = new zendelia.WeatherSearchRequest(locationRequest);
			
			// The request and its provider are paired in one handle. startRequest hands the
			// provider back to the request.
			request = new RequestHandle(searchRequestConfig, weatherProvider);
		}
	}

	// Start the search request
	@Override
	public void startRequest() {
		((ActionHandler)request.getRequest()).handle((WeatherProvider)request.getResponseHandler());
	}
	
	// Cancel search request
	@Override
	public void cancelRequest() {
		request.cancelRequest();
	}
	
	// Return any internal object - requires explicit cast
	@Override
	public Object getInternalObject() {
		return request;
	}
	
	// True if request is waiting for data
	@Override
	public boolean isRequestInProgress() {
		return request.isRequestInProgress();
	}
	// Internal object used to convert our interface to one zendelia understands
	private RequestHandle request;
}
