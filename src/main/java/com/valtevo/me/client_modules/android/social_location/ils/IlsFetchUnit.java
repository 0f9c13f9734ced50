/*
 * Holds one location as it is assembled from three parts: coordinates, a titled address, and a map
 * link with its short form. Each part has its own state byte, and shouldBePulled and isComplete
 * read all three. defineByLocation and defineByAddress fill whatever the caches already know and
 * rebuild the long link. Any change to the long link drops the short link and resets its state.
 * The pending waiter for each part is kept so that a reset or a replacement can cancel its
 * request. locationID grows with each redefinition, so a caller can spot answers that belong to an
 * earlier location.
 */
package com.valtevo.me.client_modules.android.social_location.ils;

import android.location.Location;

import com.valtevo.me.client_modules.android.social_location.ils.map.ITitledAddress;
import com.valtevo.me.client_modules.android.social_location.ils.map.TitledAddressWrapper;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.me.client_modules.shared.gui.geocoder.ILocationStringCache;
import com.valtevo.me.client_modules.shared.gui.geocoder.IReverseGeocodeCache;
import com.valtevo.me.client_modules.shared.gui.geocoder.IReverseGeocodeWaiter;
import com.valtevo.trax.shared.shape.Coord;

public class IlsFetchUnit {
	private byte locationType;
	private Location location;
	private ITitledAddress locationAddress;
	// Fetch states: 0 = still to be fetched, 2 = failed, 3 = done
	private byte addressState;
	private String longUrl;
	private String shortUrl;
	private String locationName;
	/**
	 * Uses the same values as addressState, plus 1, which defineByAddress sets when there are no
	 * coordinates to link to.
	 */
	private byte urlState;
	private byte coordState;
	private Object tag;
	private IlsSessionController.ReverseGeocodeWaiter reverseGeocodeWaiter;
	private IlsSessionController.LocationStringWaiter locationStringWaiter;
	private IlsSessionController.ShortUrlWaiter shortUrlWaiter;
	private int locationID;
	private String phoneNumber;

	public IlsFetchUnit(byte locationType) {
		coordState = 0;
		addressState = 0;
		urlState = 0;
		locationID = 0;
		this.locationType = locationType;
	}

	public byte getLocationType() {
		return locationType;
	}
	
	public Location getLocation() {
		return location;
	}
	
	public int getLocationID() {
		return locationID;
	}
	
	private void resetCoordState() {
		coordState = 0;
		if (reverseGeocodeWaiter != null)
			reverseGeocodeWaiter.cancel();
	}
	
	private void resetAddressState() {
		addressState = 0;
		if (locationStringWaiter != null)
			locationStringWaiter.cancel();
	}
	
	private void resetUrlState() {
		urlState = 0;
		if (shortUrlWaiter != null)
			shortUrlWaiter.cancel();
	}
	
	public void defineByLocation(Location loc, String name, ILocationStringCache lsc) {
		// The unit is redefined only when IlsUtilities.equals reports a different location; an
		// equal location leaves the parts and the counter untouched.
		if (!IlsUtilities.equals(location, loc)) {
			locationID++;
			this.location = loc;
			coordState = 3;
			locationAddress = null;
			resetAddressState();
			// If the new coordinates have a cached address, the address part is done at once.
			// Otherwise the reset leaves addressState at 0, so the address is pulled later.
			IAddress address = lsc.getCachedAddress(IlsUtilities.location2coord(location),
					15);
			if (address != null) {
				// A plain cached address gets the given name as its title, so the field always
				// holds an ITitledAddress.
				if (!(address instanceof ITitledAddress))
					address = new TitledAddressWrapper(name, address);
				locationAddress = (ITitledAddress)address;
				addressState = 3;
			}
			// The name is stored before the rebuild so that the new link carries it.
			locationName = name;
			rebuildLongUrl();
		}
	}
	
	public void defineByAddress(ITitledAddress address, IReverseGeocodeCache rgc) {
		locationAddress = address;
		addressState = 3;
		if (address instanceof ITitledAddress)
			locationName = ((ITitledAddress) address).getTitle();
		else
			locationName = null;
		locationID++;
		Coord c = address.getPosition();
		// If the address has no position, the reverse-geocode cache is tried. Only when both give
		// nothing does the else branch clear the location.
		if (!IlsUtilities.isSet(c))
			c = rgc.getCachedReverseGeocoding(address);
		if (IlsUtilities.isSet(c)) {
			location = IlsUtilities.coord2location(c);
			coordState = 3;
			rebuildLongUrl();
		} else {
			// Without coordinates there is nothing to link to. coordState returns to 0 and its
			// waiter is cancelled, while urlState is set to 1 rather than 0. As a result, the link
			// does not count as still to pull.
			location = null;
			resetCoordState();
			setLongUrl(null);
			resetUrlState();
			urlState = 1;
		}
	}

	public void setLocation(Location location) {
		// Setting an equal non-null location does nothing. Setting null clears the coordinates and
		// the link, which puts both parts back into the to-fetch state.
		if (location != null && this.location != null
				&& this.location.equals(location)) 
			return;
		this.location = location;
		
		if (location == null) {
			resetCoordState();
			setLongUrl(null);
		} else {
			coordState = 3;
			rebuildLongUrl();
		}
	}
	
	/**
	 * Relies on location being set. A new long link always discards the short link through
	 * setLongUrl.
	 */
	private void rebuildLongUrl() {
		Coord c = IlsUtilities.location2coord(location);
		setLongUrl(IlsUtilities.getGoogleMapLink(c.getLat(), c.getLon(), locationName));
	}
	
	public ITitledAddress getAddress() {
		return locationAddress;
	}
	
	public void setAddress(ITitledAddress address) {
		this.locationAddress = address;
		addressState = 3;
	}
	
	public void setAddressFetchingFailed() {
		locationAddress = null;
		addressState = 2;
	}

	public byte getAddressState() {
		return addressState;
	}

	public void setAddressState(byte addressState) {
		this.addressState = addressState;
	}
	
	/**
	 * Whenever the long link is replaced, the old short link no longer matches it. It is dropped,
	 * its pending request is cancelled, and urlState goes back to 0.
	 */
	private void setLongUrl(String nuLongUrl) {
		longUrl = nuLongUrl;
		shortUrl = null;
		resetUrlState();
	}

	public void setShortUrl(String shortUrl) {
		// The reset runs first, so passing null leaves urlState at 0 (fetch again) instead of 3.
		resetUrlState();
		this.shortUrl = shortUrl;
		if (shortUrl != null)
			urlState = 3;
	}

	public String getLongUrl() {
		return longUrl;
	}

	public String getShortUrl() {
		return shortUrl;
	}
	
	public byte getUrlState() {
		return urlState;
	}
	
	public void setUrlState(byte nuState) {
		urlState = nuState;
	}
	
	public void setUrlFetchingFailed() {
		shortUrl = null;
		urlState = 2;
	}

	public byte getCoordState() {
		return coordState;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
		rebuildLongUrl();
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationState(byte state) {
		this.coordState = state;
	}

	public byte getLocationState() {
		return coordState;
	}
	
	public void setLocationFetchingFailed() {
		this.location = null;
		coordState = 2;
	}
	
	@Override
	public String toString() {
		return "FetchUnit (" + locationType + "), title: " + locationName;
	}
	
	/**
	 * True only when all three parts are at 3. A failed part (2) means the unit never completes.
	 */
	public boolean isComplete() {
		return urlState == 3 && 
				coordState == 3 &&
				addressState == 3;
	}

	/**
	 * True if any part is still at 0. Parts at 1, 2 or 3 are not pulled again.
	 */
	public boolean shouldBePulled() {
		return urlState == 0 ||
				coordState == 0 ||
				addressState == 0;
	}
	
	public void setTag(Object obj) {
		this.tag = obj;
	}

	public Object getTag() {
		return tag;
	}

	/**
	 * Replacing a waiter cancels the previous one, so each part has at most one active request.
	 * Clearing it (null, by the waiter that got its answer) cancels nothing.
	 */
	public void setLocationStringWaiter(IlsSessionController.LocationStringWaiter waiter) {
		if (locationStringWaiter != null && waiter != null)
			locationStringWaiter.cancel();
		locationStringWaiter = waiter;
	}

	public IlsSessionController.LocationStringWaiter getLocationStringWaiter() {
		return locationStringWaiter;
	}
	
	/**
	 * Unlike setLocationStringWaiter, this cancels the previous waiter even when the new one is
	 * null.
	 */
	public void setReverseGocodeWaiter(IlsSessionController.ReverseGeocodeWaiter waiter) {
		if (reverseGeocodeWaiter != null)
			reverseGeocodeWaiter.cancel();
		reverseGeocodeWaiter = waiter;
	}
	
	public void setShortUrlWaiter(IlsSessionController.ShortUrlWaiter waiter) {
		if (shortUrlWaiter != null)
			shortUrlWaiter.cancel();
		shortUrlWaiter = waiter;
	}

	public IReverseGeocodeWaiter getReverseGeocodeWaiter() {
		return reverseGeocodeWaiter;
	}

	public void setPhoneNumber(String phone) {
		this.phoneNumber = phone;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
}
