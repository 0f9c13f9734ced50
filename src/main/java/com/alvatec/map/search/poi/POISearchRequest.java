package com.alvatec.map.search.poi;

import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.map.data.SearchRegion;
import com.alvatec.map.search.SearchRequest;

import zendelia.AbstractResultSet;
import zendelia.ContextWrapper;
import zendelia.GeoPoint2;
import zendelia.KeyValuePair;
import zendelia.LocalSearchRequest;
import zendelia.LocalSearchListener;
import zendelia.RequestHandle;
import zendelia.ResourceHolder;

/**
 * Request built from either a region and categories or a previous search. The public constructors
 * either throw IllegalArgumentException or set request. The protected one leaves it null, so the
 * methods below need a public constructor. sliceSize below -1 is rejected.
 */
public class POISearchRequest extends SearchRequest implements NBIObject {
	
	// Constructor
	protected POISearchRequest() {
		// Protected constructor prevents anyone else from creating empty requests
	}
	
	// Constructor
	public POISearchRequest(NBIContext context, SearchRegion region, String branding, String[] categories, int sliceSize, int searchCorridorMode, POISearchListener searchListener) {
		
		// Check for NULL entries and an invalid slice size
		if (context == null || region == null || sliceSize <= -2 || searchListener == null) {
			// A parameter is invalid - throw IllegalArgumentException
			if (context == null)
				throw new IllegalArgumentException("context is null");
			else if (region == null)
				throw new IllegalArgumentException("region is null");
			else if (sliceSize < -1)
				throw new IllegalArgumentException("sliceSize is incorrect");
			else if (searchListener == null)
				throw new IllegalArgumentException("listener is null");
		}
		else {
			// Create a ResourceHolder centered on the region
			final ResourceHolder searchHolder = new ResourceHolder(new GeoPoint2(region.getCenter().getLatitude(), region.getCenter().getLongitude()), "nbi-search");
			
			// branding is passed as given and is not checked here.
			searchHolder.setName(branding);
			
			// Use language from context
			searchHolder.setLanguage(((ContextWrapper)context.getInternalObject()).getLanguage());
			
			// Should a searchable geographic region be defined
			if (region.getBoundingBox() != null && region.getBoundingBox().getPoint1() != null && region.getBoundingBox().getPoint2() != null) {
				// Bounds are set only when the box and both corner points exist. Otherwise the
				// holder has only the center set above.
				searchHolder.setBounds(new GeoPoint2(region.getBoundingBox().getPoint1().getLatitude(), region.getBoundingBox().getPoint1().getLongitude()), new GeoPoint2(region.getBoundingBox().getPoint2().getLatitude(), region.getBoundingBox().getPoint2().getLongitude()));
			}
			
			// Set the sort order
			searchHolder.setSortBy("d");
			
			// Results per slice; -1 keeps the holder's default
			if (sliceSize != -1) {
				searchHolder.setMaxResults(sliceSize);
			}
			
			// If categories have been selected, add them to search list
			if (categories != null) {
				// Each category goes in by its own setCategory call, in array order. A null or
				// empty array adds none.
				for (int index = 0; index < categories.length; index += 1) {
					searchHolder.setCategory(categories[index]);
				}
			}
			
			// What type of search is this? Determine corridor mode here
			switch (searchCorridorMode) {
			// Corridor mode 2 sets only the second flag and mode 4 only the third. Any other
			// value, 0 included, clears all three.
			case 2:
				searchHolder.setFlags(false, true, false);
				break;
			case 4:
				searchHolder.setFlags(false, false, true);
				break;
			default:
				searchHolder.setFlags(false, false, false);
				break;
			}
			
			// Create internal class to handle response from search request
			POISearchCallback localSearchCb = new POISearchCallback(this, searchListener);
			
			context.getInternalObject();
			
			// Set-up the search context
			LocalSearchRequest searchRequestConfig = KeyValuePair.createSearch(new LocalSearchListener(localSearchCb), ContextWrapper.getServiceContext());
			
			// Create a new RequestHandle object
			request = new RequestHandle(searchRequestConfig, searchHolder);
		}
	}
	
	// Constructor
	public POISearchRequest(NBIContext context, POISearchRequest prevSearchRequest, POISearchInformation prevSearchInformation, byte searchAction, POISearchListener searchListener) {
		
		// Check for NULL entries
		if (context == null || prevSearchRequest == null || prevSearchInformation == null || searchListener == null) {
			// A parameter is invalid - throw IllegalArgumentException
			if (context == null)
				throw new IllegalArgumentException("context is null");
			else if (prevSearchRequest == null)
				throw new IllegalArgumentException("request is null");
			else if (prevSearchInformation == null)
				throw new IllegalArgumentException("information is null");
			else if (searchListener == null)
				throw new IllegalArgumentException("listener is null");
		}
		else {
			// Create new query based on a previous complete search, get Result Holder used for the previous search
			final RequestHandle previousRequestHandle = (RequestHandle)prevSearchRequest.getInternalObject();
			
			// previousRequestHandle is null when prevSearchRequest came from the protected
			// constructor, and this line then throws NullPointerException. prevSearchInformation
			// must wrap an AbstractResultSet, as POISearchResults does, or the cast below fails.
			final ResourceHolder searchHolder = (ResourceHolder)previousRequestHandle.getResponseHandler(); 
			
			// Change the search mode using the previous result holder and old search information
			searchHolder.setSearchStyle(searchAction, (AbstractResultSet)prevSearchInformation.getInternalObject());
			
			// Create internal class to handle response from search request
			POISearchCallback localSearchCb = new POISearchCallback(this, searchListener);
			
			context.getInternalObject();
			
			// Set-up the search context
			LocalSearchRequest searchRequestConfig = KeyValuePair.createSearch(new LocalSearchListener(localSearchCb), ContextWrapper.getServiceContext());
			
			// Create a new RequestHandle object
			request = new RequestHandle(searchRequestConfig, searchHolder);
		}
	}
	
	// Start the search request
	@Override
	public void startRequest() {
		((LocalSearchRequest)request.getRequest()).start((ResourceHolder)request.getResponseHandler());
	}
	
	// Cancel search request
	@Override
	public void cancelRequest() {
		request.cancelRequest();
	}
	
	// Return any internal object - requires explicit cast
	@Override
	public Object getInternalObject() {
		// The second constructor reads this handle from a previous request to take its
		// ResourceHolder.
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
