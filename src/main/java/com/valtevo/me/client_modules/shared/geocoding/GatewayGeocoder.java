/*
 * Looks up addresses for coordinates and coordinates for addresses by sending HTTP GET requests to
 * two gateway URLs from the string provider, then turning the JSON array each one returns into
 * CoreAddress objects. Every public lookup first calls waitForInit. That call blocks for up to 15
 * seconds until init supplies a requestor, and the lookup returns null if none arrives. shutdown
 * clears the requestor and wakes any blocked caller, so that caller also returns null. All
 * requests go through requestAddresses, which joins the response lines, parses the array and maps
 * each element through extractAddressFromJSON; the address-based lookups build a free-text query
 * and reuse the free-text path.
 */
package com.valtevo.me.client_modules.shared.geocoding;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.IGeoCoder;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.IStringProvider;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.json.JSONArray;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;
import com.valtevo.trax.shared.shape.Coord;

import java.io.IOException;

public class GatewayGeocoder implements IGeoCoder {
	
	/**
	 * Milliseconds for the single wait in waitForInit; once it runs out, the lookup returns null.
	 */
	private static final int MAX_INIT_LOCK_TIME = 15000;

	private IHttpRequestor httpRequestor;
	
	/**
	 * Set only by a thread that is about to block, so init and shutdown call notifyAll only when a
	 * caller may be waiting.
	 */
	private boolean waitingForInit = false;
	
	private Object initLock = new Object();
	
	public void init(IHttpRequestor httpRequestor) {
		// Assigned before the lock is taken, so a waiter woken by the notify below sees a non-null
		// requestor in its final check.
		this.httpRequestor = httpRequestor;		
		synchronized (initLock) {
			if (waitingForInit) {
				waitingForInit = false;
				initLock.notifyAll();
			}
		}
	} 
		
	
	private boolean waitForInit() {
		if (httpRequestor != null) {
			return true;		
		}
		
		synchronized (initLock) {
			// Checked again under the lock so that a requestor set after the unlocked check is
			// used at once instead of after the full wait.
			if (httpRequestor == null) {
				waitingForInit = true;
				try {
					initLock.wait(MAX_INIT_LOCK_TIME);
				} catch (InterruptedException e) {
				}
			}
			// False after a timeout, an interrupt or a wake-up from shutdown, and every public
			// caller then returns null.
			return (httpRequestor != null);
		}
	}
	
	public void shutdown() {
		synchronized(initLock) {
			if (waitingForInit) {
				initLock.notifyAll();
			}
			httpRequestor = null; 
		}
	}
		
	/**
	 * Asks the reverse geocoder with ?lat=..&lon=..; it answers like the geocoder. Null when
	 * nothing is there.
	 */
	public IAddress loadAddressToCoord(Coord request) throws IOException {
		if (waitForInit()) {
			IAddress[] found = requestAddresses(StringProvider.instance().getURL(IStringProvider.URL_GATEWAY_REVERSE_GEOCODER)
					+ "?lat=" + request.getLat() + "&lon=" + request.getLon(), "reverse " + request);
			// Only the first element is used, and a null or empty answer becomes null.
			return found == null || found.length == 0 ? null : found[0];
		}		
		
		return null;
	}

	/**
	 * The address is asked as free text, in the form the app shows addresses in.
	 */
	public IAddress[] loadCoordCandidatesToAddress(IAddress templateAdress) throws IOException {
		if (waitForInit()) {
			String query = Utilities.buildAddressString(templateAdress);
			if (templateAdress.getZipCode() != null)
				query += " " + templateAdress.getZipCode();
			if (templateAdress.getCountryString() != null)
				query += ", " + templateAdress.getCountryString();
			return loadCoordCandidatesToFreeQuery(query);
		}		
		
		return null;
	}

	public IAddress[] loadCoordCandidatesToFreeQuery(String request) throws IOException {
		if (waitForInit()) {
			StringBuffer urlBuilder = new StringBuffer(StringProvider.instance().getURL(IStringProvider.URL_GATEWAY_GEOCODER));
			// The query text is URL-encoded and sent as the single parameter named frequy.
			urlBuilder.append('?').append("frequy").append('=').append(Util.urlEncode(request)); 
			return requestAddresses(urlBuilder.toString(), request);
		}
		
		return null;		
	}

	/**
	 * The request argument is used only in the error log. Null comes back for a missing or empty
	 * response or for malformed JSON, while an IOException from the requestor reaches the caller.
	 */
	private IAddress[] requestAddresses(String url, String request) throws IOException {
		{
			String[] response = httpRequestor.httpRequestGET(url);
			
			if (response == null || response.length < 1) { 
				return null;
			}
			
			// Response lines are joined with no separator, so JSON split across several lines is
			// parsed as one text.
			StringBuffer joined = new StringBuffer(response[0]);
			for (int i = 1; i < response.length; i++) {
				joined.append(response[i]);
			}
			
			try {
				JSONArray jarray = new JSONArray(joined.toString());
				int len = jarray.length();
				// An empty JSON array gives an empty result array, not null. Any element that is
				// not an object ends the whole parse in the null branch below.
				CoreAddress[] ret = new CoreAddress[len];
				
				for (int i = 0 ; i < len ; i++) {
					ret[i] = extractAddressFromJSON(jarray.getJSONObject(i));
				}
				
				return ret;
			} catch (JSONException e) {
				if (CoreLog.canLogE()) CoreLog.e("[GatewayGeocoder] JSONexception when processing request for '" + request + "': " + e);
				return null;
			}
			
		}
	}

	/**
	 * The address line is the street plus a space and the house number when present. For example,
	 * "Main St" with 5 gives "Main St 5", and without a street there is no address line.
	 */
	private CoreAddress extractAddressFromJSON(JSONObject jobject) throws JSONException {
		CoreAddress ret = new CoreAddress();
		
		String adress = jobject.optString("strt", null);		
		if (adress != null && jobject.has("hsno")) {
			adress += " " + jobject.get("hsno");
		}
					
						
		ret.setAddressLine(adress);
		ret.setCityName(jobject.optString("city", null));
		ret.setCountyString(jobject.optString("cntry", null));
		ret.setDisplayAddress(jobject.optString("dispStrng", null));
		ret.setZipCode(jobject.optString("zip", null));
		
		// The position is left unset unless both lat and lon are present, and loadCoordToAddress
		// filters candidates on that position.
		if (jobject.has("lat") && jobject.has("lon")) {
			ret.setPosition(new Coord(jobject.getDouble("lat"), jobject.getDouble("lon"), 0.0F));
		}		
		
		return ret;
	} 

	/**
	 * @return the first candidate that has a position, or null
	 */
	public IAddress loadCoordToAddress(IAddress templateAddress) throws IOException {
		if (waitForInit()) {
			IAddress[] candidates = loadCoordCandidatesToAddress(templateAddress);
			// A null candidate array skips the loop. For candidates [no position, position], the
			// second one is returned.
			for (int i = 0; candidates != null && i < candidates.length; i++) {
				if (candidates[i].getPosition() != null)
					return candidates[i];
			}
		}		
		
		return null;
	}

}
