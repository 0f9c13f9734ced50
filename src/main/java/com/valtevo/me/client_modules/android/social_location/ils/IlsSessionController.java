/*
 * Keeps one location fetch unit for each way of choosing a place (current fix, map tap, search
 * result, favorite, contact) in static state, and tracks which unit is chosen. The setFrom methods
 * define a unit by a location or an address, and pullFetchUnit then fills in whatever is missing:
 * a coordinate from the reverse geocode cache, an address from the location string cache, and a
 * short URL from the short URL cache. Each part is either taken straight from the cache or left to
 * a waiter object that calls back later. A waiter drops stale results, stores the result or a
 * failure, pulls again and notifies listeners. Listeners hear either that one unit type changed or
 * that the chosen unit changed.
 */
package com.valtevo.me.client_modules.android.social_location.ils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.android.social_location.ils.map.ITitledAddress;
import com.valtevo.me.client_modules.android.social_location.ils.map.TitledAddressWrapper;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.IShortUrlCache;
import com.valtevo.me.client_modules.shared.gui.IShortUrlWaiter;
import com.valtevo.me.client_modules.shared.gui.content.ICallAction;
import com.valtevo.me.client_modules.shared.gui.content.IContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.me.client_modules.shared.gui.geocoder.ILocationStringCache;
import com.valtevo.me.client_modules.shared.gui.geocoder.ILocationStringWaiter;
import com.valtevo.me.client_modules.shared.gui.geocoder.IReverseGeocodeCache;
import com.valtevo.me.client_modules.shared.gui.geocoder.IReverseGeocodeWaiter;
import com.valtevo.trax.shared.shape.Coord;

import java.util.ArrayList;

/**
 * Makes sure other components are getting the data they want / expect.
 */
public class IlsSessionController {
	
	/**
	 * Per-part fetch states of a unit. pullFetchUnit only starts work on a part that is still
	 * MISSING_NOT_TRIED, and it moves that part to FETCHING before asking a cache.
	 */
	public static final byte MISSING_NOT_TRIED = 0;
	public static final byte FETCHING = 1;
	public static final byte FAILED = 2;
	public static final byte FETCHED = 3;
	
	/**
	 * getFetchUnit and changeSelectedFetchUnit map each type to its own unit, except
	 * LOCATION_TYPE_HISTORY, which has no unit here.
	 */
	public static final byte LOCATION_TYPE_CURRENT_LOCATION = 0; //the current / default location
	public static final byte LOCATION_TYPE_FIND_ON_MAP = 1; //clicked on the map the find-mode 
	public static final byte LOCATION_TYPE_FAVORITES = 2; //chosen location from favorite list
	public static final byte LOCATION_TYPE_HISTORY = 3; //chosen location from (push) history
	public static final byte LOCATION_TYPE_FROM_CONTACTS = 4;
	public static final byte LOCATION_TYPE_SEARCH_RESULT = 5;

	/**
	 * Guarded by synchronizing on the list itself. Notification loops over a copy, so a listener
	 * that adds or removes listeners during its callback doesn't disturb the iteration.
	 */
	private static ArrayList<IIlsSessionListener> listeners = new ArrayList<IIlsSessionListener>();
	
	/**
	 * reset replaces these units with fresh ones.
	 */
	private static IlsFetchUnit userPositionUnit;
	private static IlsFetchUnit mapPositionUnit;
	private static IlsFetchUnit searchPositionUnit;
	private static IlsFetchUnit favoriteUnit;
	private static IlsFetchUnit contactPositionUnit;
	
	/**
	 * Points at one of the five units above, and is the user position unit after reset.
	 */
	private static IlsFetchUnit chosenUnit;
	
	/**
	 * Optional; the waiters check it for null before sending messages.
	 */
	private static IIlsDebugListener debugListener;
	
	/**
	 * Stored and returned unchanged. reset clears the results and the term but not
	 * lastPickedPosition.
	 */
	private static ITitledAddress[] lastSearchResults;
	private static String lastSearchTerm;
	private static Coord lastPickedPosition;
	
	
	/**
	 * The GPS and network providers get separate instances, so each can be registered and removed
	 * on its own. Both feed updateUserPosition.
	 */
	private static IlsLocationListener gpsListener = new IlsLocationListener();

	private static IlsLocationListener networkListener = new IlsLocationListener();
	
	private static class IlsLocationListener implements LocationListener{

		@Override
		public void onLocationChanged(Location location) {
			// Each provider fix goes through the same movement filter as a manual update.
			IlsSessionController.updateUserPosition(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
	}
	
	static{
		// Runs reset once at class load, so the units and chosenUnit are non-null before any
		// static method is used.
		reset();
	}
	
	/**
	 * All state is static; an instance carries nothing.
	 */
	public IlsSessionController() {
	}
	
	/**
	 * Throws away every unit's data, makes the current location the chosen unit again and drops
	 * every listener, so listeners must register again after a reset.
	 */
	public static void reset() {
		userPositionUnit = new IlsFetchUnit(LOCATION_TYPE_CURRENT_LOCATION);
		mapPositionUnit =  new IlsFetchUnit(LOCATION_TYPE_FIND_ON_MAP);
		searchPositionUnit = new IlsFetchUnit(LOCATION_TYPE_SEARCH_RESULT);
		contactPositionUnit = new IlsFetchUnit(LOCATION_TYPE_FROM_CONTACTS);
		favoriteUnit = new IlsFetchUnit(LOCATION_TYPE_FAVORITES);
		chosenUnit = userPositionUnit;
		
		lastSearchResults = null;
		lastSearchTerm = null;
		
		synchronized(listeners) {
			listeners.clear();
		}
	}
	
	/**
	 * A null fix is ignored. A fix is also dropped unless locationHasChanged sees enough movement
	 * against the stored location. The accepted fix is copied, so the stored value does not share
	 * the provider's Location object.
	 */
	public static void updateUserPosition(Location nuLoc) {
		if (nuLoc != null) {
			if (!locationHasChanged(userPositionUnit.getLocation(), nuLoc)) {
				Log.d(AndroidSettings.LOG_TAG, "[IlsSessionController] new fix ignored, too little changes.");
			}
			else {
				userPositionUnit.defineByLocation(new Location(nuLoc), null, PushPluginController.instance().getLocationStringCache());
				if (userPositionUnit.shouldBePulled()) {
					pullFetchUnit(userPositionUnit);
				}
			}
		}
	}
	
	/**
	 * Starts every part of the unit that is still MISSING_NOT_TRIED, in this order: coordinate,
	 * address, short URL. A part found in a cache is set at once. Otherwise a waiter is created
	 * and stored on the unit, and the non-cached call may still answer right away.
	 */
	private static void pullFetchUnit(final IlsFetchUnit fetchUnit) {		
		ILocationStringCache locationStringCache = PushPluginController.instance().getLocationStringCache();
		IReverseGeocodeCache reverseGeocodeCache = PushPluginController.instance().getReverseGeocodeCache();
		IShortUrlCache shortUrlCache = PushPluginController.instance().getShortUrlCache();
				
		final Coord coord = IlsUtilities.location2coord(fetchUnit.getLocation());

		// Nothing can be looked up without a coordinate or an address, so such a unit is logged
		// and left alone.
		if(coord == null && fetchUnit.getAddress() == null){
			Log.e(AndroidSettings.LOG_TAG,"[IlsSessionController] Fetch Unit "+fetchUnit+" UNDERDEFINED! aborted.");
			return;
		}
		boolean notify = false;
		
		// notify was just set to true, so the state always becomes FETCHING here.
		if(fetchUnit.getCoordState() == MISSING_NOT_TRIED){
			notify = true;
			fetchUnit.setLocationState(notify ? FETCHING : MISSING_NOT_TRIED);
			IAddress address = fetchUnit.getAddress();
			// The cached lookup is tried first. Only on a miss is a waiter stored on the unit, so
			// that abortReverseGeocodeWaiting and cancel can find it.
			Coord reverseCoord = reverseGeocodeCache.getCachedReverseGeocoding(address);
			if(reverseCoord != null){
				fetchUnit.setLocation(IlsUtilities.coord2location(reverseCoord));
			}else{
				ReverseGeocodeWaiter waiter = new ReverseGeocodeWaiter(fetchUnit);
				fetchUnit.setReverseGocodeWaiter(waiter);
				reverseCoord = reverseGeocodeCache.getReverseGeocoding(address, waiter); 
				if(reverseCoord != null){
					fetchUnit.setLocation(IlsUtilities.coord2location(reverseCoord));
				}
			}
		}
		if(fetchUnit.getAddressState() == MISSING_NOT_TRIED){
			notify = true;
			fetchUnit.setAddressState(notify ? FETCHING : MISSING_NOT_TRIED);
		    // The cache search radius is half the fix accuracy, truncated and at least 1. For
		    // example, an accuracy of 30 m gives 15, and an accuracy of 1 m gives 0.5, which max
		    // raises to 1.
		    IAddress address = locationStringCache.getCachedAddress(coord, (int) Math.max(1, fetchUnit.getLocation().getAccuracy()/2));
		    if(address != null){
		    	// Plain addresses are wrapped with the unit's name and phone number, so the unit
		    	// always holds an ITitledAddress.
		    	if(!(address instanceof ITitledAddress)){
					address = new TitledAddressWrapper(fetchUnit.getLocationName(), address);
					((TitledAddressWrapper)address).setPhoneNumber(fetchUnit.getPhoneNumber());
				}
		    	fetchUnit.setAddress((ITitledAddress)address);
		    }else{
				LocationStringWaiter waiter = new LocationStringWaiter(fetchUnit);
				fetchUnit.setLocationStringWaiter(waiter);		    
				// On a cache miss the request uses a fixed value of 10, not the accuracy-based
				// radius used for the cached lookup.
				address = locationStringCache.getAddress(coord, 10, waiter);
				if(address != null){
					if(!(address instanceof ITitledAddress)){
						address = new TitledAddressWrapper(fetchUnit.getLocationName(), address);
						((TitledAddressWrapper)address).setPhoneNumber(fetchUnit.getPhoneNumber());
					}
					fetchUnit.setAddress((ITitledAddress)address);
				}
			}
		}
		// The short URL is keyed by the unit's long URL. ShortUrlWaiter later compares against
		// that same value to spot stale answers.
		if(fetchUnit.getUrlState() == MISSING_NOT_TRIED){
			notify = true;
			fetchUnit.setUrlState(notify ? FETCHING : MISSING_NOT_TRIED);
			String shorty = shortUrlCache.getCachedShortUrl(fetchUnit.getLongUrl());
			if(shorty != null){
				fetchUnit.setShortUrl(shorty);
			}else{
				ShortUrlWaiter waiter = new ShortUrlWaiter(fetchUnit);
				fetchUnit.setShortUrlWaiter(waiter);
				shorty = shortUrlCache.getShortUrl(fetchUnit.getLongUrl(), waiter);
				if(shorty != null){
					fetchUnit.setShortUrl(shorty);
				}
			}
		}
		// The per-type notice is sent only if at least one part was started in this call.
		if(notify){
			notifyIlsSessionListener(fetchUnit);
		}
		// The chosen-change notice goes out on every pull of the chosen unit, even when no part
		// was started.
		if(fetchUnit == chosenUnit){
			notifyIlsSessionListener(); //if chosen also notify about changed chosen
		}
		// Pulls again if the unit still reports work. Parts already moved to FETCHING fail the
		// checks above, so they are not started twice.
		if (fetchUnit.shouldBePulled()) {
			pullFetchUnit(fetchUnit);
		}
	}
	
	/**
	 * Tells each listener which unit type changed, using a snapshot of the list taken under the
	 * lock.
	 */
	private static void notifyIlsSessionListener(IlsFetchUnit whichOne){
		synchronized(listeners) {
			byte unitType = whichOne.getLocationType();
			for (IIlsSessionListener listener : new ArrayList<IIlsSessionListener>(listeners)) {
				listener.ilsSessionChanged(unitType);
			}
		}
	}
	
	/**
	 * Tells each listener that the chosen unit or its data changed, without naming a type.
	 */
	private static void notifyIlsSessionListener(){
		synchronized(listeners) {
			for (IIlsSessionListener listener : new ArrayList<IIlsSessionListener>(listeners)) {
				listener.ilsSessionChanged();
			}
		}
	}
	
	//Hier sind die funktionen für die Listener...
	public static void addIlsSessionListener(IIlsSessionListener nuListener) {
		// A listener that is already registered (by equals) is not added twice.
		synchronized(listeners) {
			if (!listeners.contains(nuListener)) {
				listeners.add(nuListener);
			}
		}
	}

	public static void removeIlsSessionListener(IIlsSessionListener toRemove) {
		synchronized(listeners) {
			if (listeners.contains(toRemove)) {
				listeners.remove(toRemove);
			}
		}
	}

	/**
	 * Only one debug listener is kept; a new one replaces the old.
	 */
	public static void setIlsDebugListener(IIlsDebugListener nuListener){
		debugListener = nuListener;
	}

	public static IlsFetchUnit getChosenFetchUnit() {
		return chosenUnit;
	}
	
	private static void setChosenUnit(IlsFetchUnit nuFetchUnit) {
		chosenUnit = nuFetchUnit;
	}
	
	/**
	 * No new fix means no change, and no stored fix means any new fix counts. Otherwise the new
	 * fix must be at least half the stored accuracy away. For example, with a stored accuracy of
	 * 20 m, a fix 9 m away is dropped and a fix 12 m away is kept. With an accuracy of 0, even a
	 * distance of 0 counts.
	 */
	private static boolean locationHasChanged(Location locA, Location locB) {
		if (locB == null) {
			return false;
		}
		if (locA == null) {
			return true;
		}
		return locA.distanceTo(locB) >= locA.getAccuracy()/2;
	}
	
	/**
	 * An unmapped type, such as LOCATION_TYPE_HISTORY, leaves the chosen unit as it is, but
	 * listeners are still notified.
	 */
	public static void changeSelectedFetchUnit(byte whichOne){
		switch(whichOne){
			case LOCATION_TYPE_CURRENT_LOCATION : setChosenUnit(userPositionUnit);break;
			case LOCATION_TYPE_FAVORITES : setChosenUnit(favoriteUnit);break;
			case LOCATION_TYPE_FIND_ON_MAP : setChosenUnit(mapPositionUnit);break;
			case LOCATION_TYPE_SEARCH_RESULT : setChosenUnit(searchPositionUnit);break;
			case LOCATION_TYPE_FROM_CONTACTS : setChosenUnit(contactPositionUnit);break;
		}
		notifyIlsSessionListener();
	}
	
	/**
	 * Acts only when another unit is chosen. It pulls the user unit without checking
	 * shouldBePulled, and pullFetchUnit skips any part already tried.
	 */
	public static void setFromUserPosition() {
		if (getChosenLocationType() != LOCATION_TYPE_CURRENT_LOCATION) {
			setChosenUnit(userPositionUnit);
			pullFetchUnit(userPositionUnit);
			notifyIlsSessionListener();
		}
	}
	
	/**
	 * A null coord is ignored. Choosing the exact coordinate already chosen on the map does
	 * nothing. The chosen-change notice is sent only when the type switches, but the per-type
	 * notice is always sent.
	 */
	public static void setFromMapPosition(Coord coord) {
		byte chosenType = getChosenLocationType();
		if (coord != null){
			if(chosenType != LOCATION_TYPE_FIND_ON_MAP || !coord.equals(IlsUtilities.location2coord(chosenUnit.getLocation()))){
				setChosenUnit(mapPositionUnit);
				mapPositionUnit.defineByLocation(IlsUtilities.coord2location(coord), null, PushPluginController.instance().getLocationStringCache());
				if (mapPositionUnit.shouldBePulled()) {
					pullFetchUnit(mapPositionUnit);
				}
				if (chosenType != LOCATION_TYPE_FIND_ON_MAP) {
					notifyIlsSessionListener();
				}
				notifyIlsSessionListener(mapPositionUnit);
			}
		}
	}
	
	/**
	 * address must be non-null, because equals is called on it. Re-selecting the same search
	 * result while it is already chosen does nothing.
	 */
	public static void setFromSearchResult(ITitledAddress address) {
		byte chosenType = getChosenLocationType();
		if(chosenType != LOCATION_TYPE_SEARCH_RESULT || !address.equals(chosenUnit.getAddress())){
			setChosenUnit(searchPositionUnit);
			searchPositionUnit.defineByAddress(address, PushPluginController.instance().getReverseGeocodeCache());
			if(searchPositionUnit.shouldBePulled()){
				pullFetchUnit(searchPositionUnit);
			}
			if(chosenType != LOCATION_TYPE_SEARCH_RESULT){
				notifyIlsSessionListener();
			}
			notifyIlsSessionListener(searchPositionUnit);
		}
	}
	
	/**
	 * Unlike the other setters, this always redefines the unit, even if the same favorite is
	 * chosen again. The headline becomes the location name, and the event ID is stored as the tag.
	 */
	public static void setFromFavorite(IPushEvent event){
		byte chosenType = getChosenLocationType();
		favoriteUnit.defineByLocation(IlsUtilities.coord2location(event.getMapPosition()), event.getHeadline(), PushPluginController.instance().getLocationStringCache());
		IContentBlock[] content = event.getContent();
		// If several blocks carry a call action, the last number found wins.
		for(int i=0; content != null && i<content.length; i++){
			//type 5 is a call action carrying a phone number
			if(content[i].getAction() != null
					&& content[i].getAction().getType() == 5){
				favoriteUnit.setPhoneNumber(((ICallAction)content[i].getAction()).getNumber());
			}
		}
		favoriteUnit.setTag(event.getID());
		setChosenUnit(favoriteUnit);
		if (favoriteUnit.shouldBePulled()) {
			pullFetchUnit(favoriteUnit);
		}
		if (chosenType != LOCATION_TYPE_FAVORITES) {
			notifyIlsSessionListener();
		}
		notifyIlsSessionListener(favoriteUnit);
	}
	
	/**
	 * A null address is ignored. Unlike the map and search setters, this sends the chosen-change
	 * notice even when a contact was already chosen.
	 */
	public static void setFromContact(ITitledAddress address) {
		byte chosenType = getChosenLocationType();
		if (address != null) {
			if (chosenType != LOCATION_TYPE_FROM_CONTACTS || !address.equals(chosenUnit.getAddress())) {
				setChosenUnit(contactPositionUnit);
				
				contactPositionUnit.defineByAddress(address, PushPluginController.instance().getReverseGeocodeCache());
				if (contactPositionUnit.shouldBePulled()) {
					pullFetchUnit(contactPositionUnit);
				}
				
				notifyIlsSessionListener();
				notifyIlsSessionListener(contactPositionUnit);
			}
		}
	}
	
	public static byte getChosenLocationType(){
		return chosenUnit.getLocationType();
	}
	
	public static Location getCurrentUserLocation() {
		return userPositionUnit.getLocation();
	}
	
	public static IAddress getCurrentUserLocationAddress() {
		return userPositionUnit.getAddress();
	}
	
	/**
	 * Seeds the user unit with the latest known location, then registers both providers. Updates
	 * arrive at most every 500 ms and only after 10 m of movement. stopListeningForPositions must
	 * be called with an activity to unregister both listeners.
	 */
	public static void startListeningForPositions(Activity activity) {
		updateUserPosition(IlsUtilities.getLatestLocation(activity));
		LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500L, 10.0f, networkListener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500L, 10.0f, gpsListener);
	}
	
	public static void stopListeningForPositions(Activity activity) {
		LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(gpsListener);
		locationManager.removeUpdates(networkListener);
	}
	
	public static void setLastPickedPosition(Coord coord) {
		lastPickedPosition = coord;
	}
	
	public static Coord getLastPickedPosition() {
		return lastPickedPosition;
	}
	
	public static void setLastSearchResults(ITitledAddress[] nuResults) {
		lastSearchResults = nuResults;
	}
	
	public static void setLastSearchTerm(String nuLastSearchTerm) {
		lastSearchTerm = nuLastSearchTerm;
	}
	
	public static ITitledAddress[] getLastSearchResults() {
		return lastSearchResults;
	}
	
	public static String getLastSearchTerm() {
		return lastSearchTerm;
	}
	
	/**
	 * Returns null for LOCATION_TYPE_HISTORY or any unknown type, so callers must handle null.
	 */
	public static IlsFetchUnit getFetchUnit(byte locationType) {
		IlsFetchUnit result;
		switch (locationType) {
		case LOCATION_TYPE_CURRENT_LOCATION:
			result = userPositionUnit;
			break;
		case LOCATION_TYPE_FAVORITES:
			result = favoriteUnit;
			break;
		case LOCATION_TYPE_FIND_ON_MAP:
			result = mapPositionUnit;
			break;
		case LOCATION_TYPE_FROM_CONTACTS:
			result = contactPositionUnit;
			break;
		case LOCATION_TYPE_SEARCH_RESULT:
			result = searchPositionUnit;
			break;
		default:
			result = null;
		}
		return result;
	}
	
	/**
	 * After aborting the request, the waiter is called with a null coordinate. If the unit has not
	 * been redefined since, this marks the coordinate as failed, pulls again and notifies
	 * listeners, just like a failed lookup. Any exception is swallowed silently.
	 */
	public static void abortReverseGeocodeWaiting(IlsFetchUnit waitingFetchUnit) {
		try {
			PushPluginController.instance().getReverseGeocodeCache().abortRequest(waitingFetchUnit.getReverseGeocodeWaiter());
			waitingFetchUnit.getReverseGeocodeWaiter().handleReversGeocoded(waitingFetchUnit.getAddress(), null);
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Stale answers are detected by comparing the long URL, not a location ID. An answer for a URL
	 * the unit no longer holds is discarded.
	 */
	public static class ShortUrlWaiter implements IShortUrlWaiter{

		private final IlsFetchUnit fetchUnit;
		
		public ShortUrlWaiter(IlsFetchUnit whichOne) {
			fetchUnit = whichOne;
		}
		
		@Override
		public void handleUrlShortened(String longUrl, String shortUrl) {
			System.out.println("Got an address for "+fetchUnit+": "+shortUrl);
		    if(!longUrl.equals(fetchUnit.getLongUrl())){
		    	Log.d(AndroidSettings.LOG_TAG, "[IlsShortUrlWaiter] discarded update, url changed.");
		    }else{
		    	// A null short URL means the lookup failed. It is stored as a failure, so the unit
		    	// can report it.
		    	if(shortUrl == null){
		    		fetchUnit.setUrlFetchingFailed();
		    	}else{
		    		fetchUnit.setShortUrl(shortUrl);
		    	}
		    	if(debugListener != null){
					debugListener.showDebugMessage("ShortUrl found for "+fetchUnit+": "+fetchUnit.getLongUrl()+"->"+shortUrl);
				}
		    	if(fetchUnit.shouldBePulled()){
		    		pullFetchUnit(fetchUnit);
		    	}
				notifyIlsSessionListener(fetchUnit);
		    }
		}
		
		public void cancel(){
			PushPluginController.instance().getShortUrlCache().abortRequest(this);
		}
	}
	
	/**
	 * Remembers the unit's location ID when it is created. An answer that arrives after the unit
	 * was redefined carries an older ID and is discarded.
	 */
	public static class ReverseGeocodeWaiter implements IReverseGeocodeWaiter{
		private final IlsFetchUnit fetchUnit;
		private final int locationID;
		
		public ReverseGeocodeWaiter(IlsFetchUnit whichOne) {
			fetchUnit = whichOne;
			locationID = fetchUnit.getLocationID();
		}
		
		@Override
		public void handleReversGeocoded(IAddress deliveredAddress, Coord deliveredCoord) {
			System.out.println("Got an coord for "+fetchUnit+": "+deliveredCoord);
			if(locationID != fetchUnit.getLocationID()){
				Log.d(AndroidSettings.LOG_TAG, "[IlsLocationWaiter] discarded update, unit position changed.");
			}else{
				// A null coordinate is stored as a failure rather than ignored.
				// abortReverseGeocodeWaiting depends on this path.
				if(deliveredCoord == null){
			    	fetchUnit.setLocationFetchingFailed();
			    }else{
			    	fetchUnit.setLocation(IlsUtilities.coord2location(deliveredCoord));				    
			    }
				if(debugListener != null){
					debugListener.showDebugMessage("Coordinate found for "+fetchUnit+": "+deliveredCoord);
				}
				if(fetchUnit.shouldBePulled()){
					pullFetchUnit(fetchUnit);
				}
				notifyIlsSessionListener(fetchUnit);
			}
		}

		public void cancel(){
			PushPluginController.instance().getReverseGeocodeCache().abortRequest(this);			
		}
	}
	
	
	/**
	 * Like ReverseGeocodeWaiter, this drops answers by comparing location IDs. On a valid answer
	 * it also clears its own reference on the unit.
	 */
	public static class LocationStringWaiter implements ILocationStringWaiter{
		
		private final IlsFetchUnit fetchUnit;
		private final int locationID;
		
		public LocationStringWaiter(IlsFetchUnit whichOne) {
			fetchUnit = whichOne;
			this.locationID = fetchUnit.getLocationID();
		}
		
		@Override
		public void handleLocationStringFound(Coord coord, IAddress deliveredAddress) {
			System.out.println("Got an address for "+fetchUnit+": "+deliveredAddress);
			if(locationID != fetchUnit.getLocationID()){
				Log.d(AndroidSettings.LOG_TAG, "[IlsLocationWaiter] discarded update, unit position changed.");
			}else{
				
			    if(deliveredAddress == null){
			    	fetchUnit.setAddressFetchingFailed();
			    }else{
					// Same wrapping as in pullFetchUnit, so a delivered plain address still gets
					// the unit's name and phone number.
					if(!(deliveredAddress instanceof ITitledAddress)){
						deliveredAddress = new TitledAddressWrapper(fetchUnit.getLocationName(), deliveredAddress);
						((TitledAddressWrapper)deliveredAddress).setPhoneNumber(fetchUnit.getPhoneNumber());
					}
					fetchUnit.setAddress((ITitledAddress)deliveredAddress);
				}
			    fetchUnit.setLocationStringWaiter(null);
			    
			    if(debugListener != null){
					debugListener.showDebugMessage("Address found for "+fetchUnit+": "+deliveredAddress);
				}
			    // Pulls without checking shouldBePulled. pullFetchUnit then either aborts an
			    // underdefined unit or skips parts that were already tried.
			    pullFetchUnit(fetchUnit);
			    notifyIlsSessionListener(fetchUnit);
			}
		}
		
		public void cancel(){
			PushPluginController.instance().getLocationStringCache().abortRequest(this);
		}
		
	}

	/**
	 * The first callback reports a change of the chosen unit. The second names the type of the
	 * unit whose data changed.
	 */
	public interface IIlsSessionListener {
		void ilsSessionChanged();

		void ilsSessionChanged(byte locationType);
	}
}
