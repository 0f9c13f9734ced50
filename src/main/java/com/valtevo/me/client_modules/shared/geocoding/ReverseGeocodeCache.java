/*
 * Looks up the positions of addresses by implementing the hooks of ARequestCache: getFromCache,
 * pullData, addToCache and notifyWaiter. The geocoder passed to init becomes the requestor that
 * pullData casts back to IGeoCoder. Of the geocoder's answer, only the position is kept. Results
 * are stored in a Hashtable under a string built from the address's parts.
 */
package com.valtevo.me.client_modules.shared.geocoding;

import com.valtevo.me.client_modules.shared.IGeoCoder;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.me.client_modules.shared.gui.geocoder.IReverseGeocodeCache;
import com.valtevo.me.client_modules.shared.gui.geocoder.IReverseGeocodeWaiter;
import com.valtevo.me.client_modules.shared.request_cache.ARequestCache;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Finds the positions of addresses through the geocoder on a background thread and keeps them,
 * keyed by the address's lines. Like LocationStringCache, init must run first.
 */
public class ReverseGeocodeCache extends ARequestCache implements IReverseGeocodeCache {

	/** The cache is emptied when it grows beyond this. */
	private final static int MAX_CACHE_SIZE = 100;

	/**
	 * Maps key(address) strings to the found Coord; writes lock the table itself.
	 */
	private final Hashtable positions = new Hashtable();

	public void init(IGeoCoder geoCoder, SingleCPUThread backgroundThread) {
		super.init(geoCoder, backgroundThread);
	}

	public Coord getCachedReverseGeocoding(IAddress address) {
		return (Coord) getCachedData(address);
	}

	public Coord getReverseGeocoding(IAddress address, IReverseGeocodeWaiter waiter) {
		return (Coord) getData(address, waiter);
	}

	public void abortRequest(IReverseGeocodeWaiter waiter) {
		super.abortRequest(waiter);
	}

	/**
	 * Two addresses share an entry exactly when all five parts match as strings. A missing part is
	 * written as "null", e.g. "A St 1|null|Town|null|null".
	 */
	private static String key(IAddress address) {
		return address.getAddressLine() + "|" + address.getZipCode() + "|" + address.getCityName() + "|"
				+ address.getCountryString() + "|" + address.displayAddress();
	}

	protected Object pullData(Object request) throws IOException {
		IAddress found = ((IGeoCoder) requestor).loadCoordToAddress((IAddress) request);
		// A geocoder answer without an address gives null here instead of an exception.
		return found == null ? null : found.getPosition();
	}

	protected Object getFromCache(Object request) {
		return request == null ? null : positions.get(key((IAddress) request));
	}

	protected void addToCache(Object request, Object data) {
		synchronized (positions) {
			// Instead of evicting single entries, the whole map is dropped once it holds more than
			// 100 entries. It can therefore reach 101 entries before the next put clears it.
			if (positions.size() > MAX_CACHE_SIZE) {
				positions.clear();
			}
			positions.put(key((IAddress) request), data);
		}
	}

	protected void notifyWaiter(Object waiter, Object request, Object result) {
		// A null waiter is skipped, so a request may run with no one to tell.
		if (waiter != null) {
			((IReverseGeocodeWaiter) waiter).handleReversGeocoded((IAddress) request, (Coord) result);
		}
	}

	protected void waiterRemoved(Object waiter) {
	}
}
