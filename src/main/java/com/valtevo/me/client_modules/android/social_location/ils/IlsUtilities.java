/*
 * Helper routines for the location-sharing screens: choosing the better last-known fix, converting
 * between Android Location and Coord, comparing positions, building a map link and packing a
 * chosen place into Intent extras. The SEE_MY_LOC_* constants are the extra keys written by
 * createResponseIntent and createAbortIntent, so a receiver reads SEE_MY_LOC_RESP first to tell a
 * result from an abort. getGoogleMapLink cleans a place name through removeBrackets and
 * translateUmlaute and trims coordinates with limitStringLength. The only mutable shared state is
 * the static wgs84 field, which containsPositionDistanceBased refills on each call.
 */
package com.valtevo.me.client_modules.android.social_location.ils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.valtevo.me.client_modules.android.social_location.ils.map.ITitledAddress;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.trax.shared.coordref.WGS84;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.shape.Coord;

/**
 * Utility methods for the ILS
 */
public class IlsUtilities
{
	/**
	 * Pairs of search sequence and ASCII replacement, applied row by row by translateUmlaute
	 * before Util.reduceToAscii runs, so each listed sequence is already plain ASCII when it
	 * reaches that step.
	 */
	private static final String[][] umlautReplaceTable = {
		{ "\u221a\u00d1", "Ae" }, { "\u221a\u00fa", "Ue" }, { "\u221a\u00f1", "Oe" }, { "\u221a\u00a7", "ae" },
		{ "\u221a\u00ba", "ue" }, { "\u221a\u2202", "oe" }, { "\u221a\u00fc", "ss" }, { "\u221a\u2022", "a" }
	};


	/**
	 * Namespaced extra keys for the response Intent; createResponseIntent writes this group
	 * (SEE_MY_LOC_ADDRESS only when a display address exists), createAbortIntent writes only
	 * SEE_MY_LOC_RESP.
	 */
	public static final String SEE_MY_LOC_ADDRESS = "com.motorola.contextual.location.ils.address";
	public static final String SEE_MY_LOC_ALT_METERS = "com.motorola.contextual.location.ils.altitudeMeters";
	public static final String SEE_MY_LOC_BEARING_DEG = "com.motorola.contextual.location.ils.bearingDegrees";
	public static final String SEE_MY_LOC_BITLY = "com.motorola.contextual.location.ils.bitly";
	public static final String SEE_MY_LOC_CATEGORY = "com.motorola.contextual.location.ils.category";

	public static final String SEE_MY_LOC_FIX_DATE_TIME = "com.motorola.contextual.location.ils.fixdatetime";
	public static final String SEE_MY_LOC_LAT = "com.motorola.contextual.location.ils.latitude";
	public static final String SEE_MY_LOC_LNG = "com.motorola.contextual.location.ils.longitude";
	public static final String SEE_MY_LOC_NAME = "com.motorola.contextual.location.ils.name";
	public static final String SEE_MY_LOC_ACCURACY = "com.motorola.contextual.location.ils.accuracy";
	public static final String SEE_MY_LOC_RESP = "com.motorola.contextual.location.ils.resp";
	public static final String SEE_MY_LOC_SPEED_MSEC = "com.motorola.contextual.location.ils.speedMSec";
	public static final String SEE_MY_LOC_PROVIDER = "com.motorola.contextual.location.ils.providerName";
	
	public static final String SEE_MY_LOC_URI = "com.motorola.contextual.location.ils.uri";
	
	
	/**
	 * Plain-named keys for the finer address fields and the phone number; createResponseIntent
	 * adds each only when its source value is non-null, so a receiver must treat every one of them
	 * as optional.
	 */
	public static final String SEE_MY_LOC_COUNTRY_NAME = "COUNTRY_NAME";
	public static final String SEE_MY_LOC_COUNTRY_CODE = "COUNTRY_CODE";
	public static final String SEE_MY_LOC_CITY = "CITY";
	public static final String SEE_MY_LOC_POSTAL_CODE = "POSTAL_CODE";
	public static final String SEE_MY_LOC_ADDRESS_LINE = "ADDRESS";
	public static final String SEE_MY_LOC_PHONE_NUMBER = "PHONE_NUMBER";
	public static final String SEE_MY_LOC_ADMIN_AREA = "ADMIN_AREA";


	// Max GPS fix age of 2 minutes  
	private static final long MAX_GPS_FIX_AGE = 1000 * 60 * 2;

	// Number of characters kept for latitude and longitude strings
	private static final int DIGITS_OF_GPS_ACCURACY = 12;

	// WGS84 ellipsoid
	private static WGS84 wgs84;


	/**
	 * Returns a cached last-known fix without requesting a new one; null only when neither
	 * provider has one. When both exist, GPS wins only if its accuracy radius is smaller and its
	 * time plus MAX_GPS_FIX_AGE is later than the network fix's time: GPS at 1,000,000 ms and
	 * network at 1,100,000 gives 1,120,000 > 1,100,000, so GPS is kept; with network at 1,200,000
	 * the network fix is returned even if GPS is more accurate.
	 */
	public static Location getLatestLocation(final Activity activity)
	{
		final LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// try to receive last-fix location from GPS
		final Location gpsPos = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// try to receive last-fix location from network
		final Location networkPos = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		// if both locations available then compare both locations and determine the better one
		// return the best position or null 
		return ((gpsPos == null) && (networkPos == null)) ? null : ((networkPos == null) ? gpsPos
				: ((gpsPos == null) ? networkPos : (((gpsPos.getAccuracy() < networkPos.getAccuracy()) && (gpsPos.getTime() + MAX_GPS_FIX_AGE) > networkPos.getTime()) ? gpsPos
						: networkPos)));
	}


	/**
	 * Uses the address's own title as the override, so the address must be non-null here because
	 * getTitle is called on it directly.
	 */
	public static Intent getAddressDataIntent(final ITitledAddress address)
	{
		return getAddressDataIntent(address, address.getTitle());
	}


	/**
	 * Packs position, title and display text into a Bundle under key_location_* keys and attaches
	 * it as extras; returns null when pAddress is null. The title is always stored, even when
	 * null, while lat/lon are left out if there is no position and the address text if
	 * displayAddress returns null, so readers must check for those keys.
	 */
	public static Intent getAddressDataIntent(final ITitledAddress pAddress, final String overrrideTitle)
	{
		// check
		Intent intent = null;
		if (pAddress != null)
		{
			// instantiate
			intent = new Intent();
			final Bundle bundle = new Bundle();
			// fill in values
			final Coord coord = pAddress.getPosition();
			if (coord != null)
			{
				bundle.putDouble("key_location_lat", coord.getLat());
				bundle.putDouble("key_location_lon", coord.getLon());
			}
			bundle.putString("key_location_title", overrrideTitle);
			if (pAddress.displayAddress() != null)
			{
				bundle.putString("key_location_address", pAddress.displayAddress());
			}
			intent.putExtras(bundle);
		}

		// return
		return intent;
	}


	/**
	 * Compares only latitude and longitude by exact double equality; altitude, time, accuracy and
	 * provider are ignored. Two nulls count as equal and one null never equals a fix, e.g. (null,
	 * null) gives true and (fix, null) gives false.
	 */
	public static boolean equals(final Location locationA, final Location locationB)
	{
		// compare both locations
		return (((locationA == null) && (locationB == null)) ? true : (((locationA != null) && (locationB != null)) ? 
				((locationA.getLatitude() == locationB.getLatitude()) && (locationA.getLongitude() == locationB.getLongitude())) : false));
	}


	/**
	 * Builds prefix + lat + ",+" + lng + "+(" + name + ")", with the prefix taken from the
	 * StringProvider URL table and every remaining space turned into '+'. Each coordinate string
	 * from getDelocalizedNumberString is cut to DIGITS_OF_GPS_ACCURACY characters, e.g.
	 * "52.5200066299" becomes "52.520006629".
	 */
	public static String getGoogleMapLink(final double lat, final double lng, final String optionalName)
	{
		// Get the strings for latitude and longitude
		String latStr = IlsUtilities.limitStringLength("" + Utilities.getDelocalizedNumberString(lat), DIGITS_OF_GPS_ACCURACY);
		String lngStr = IlsUtilities.limitStringLength("" + Utilities.getDelocalizedNumberString(lng), DIGITS_OF_GPS_ACCURACY);
		// check merged given arguments
		String name;
		// A null or empty name falls back to a fixed StringProvider text. Otherwise parentheses
		// become square brackets so the name cannot close the enclosing "(...)" early, spaces and
		// newlines are removed, table sequences are translated, and the result is reduced to ASCII
		// and URL-encoded; e.g. "Main St (Rear)" becomes "MainSt[Rear]" before encoding.
		if ((optionalName != null) && (optionalName.length() >= 1))
		{
			// remove brackets
			String addressString = removeBrackets(optionalName);
			// cut all spaces and new lines
			addressString = addressString.replaceAll(" ", "").replaceAll("\n", "");
			// translate umlaute
			String nameWOUmlaute = translateUmlaute(addressString);
			// strip to ascii
			String asciiAddressString = Util.reduceToAscii(nameWOUmlaute);
			// URL-encode the name
			name = Util.urlEncode(asciiAddressString);
		}
		else
		{
			name = StringProvider.instance().getString((short) 98);
		}
		// instantiate result
		final StringBuffer resp = new StringBuffer(StringProvider.instance().getURL((byte) 47)); 
		// concatenate
		resp.append(latStr).append(",+");
		resp.append(lngStr).append("+(");
		resp.append(name).append(")");
		// return
		return resp.toString().replaceAll(" ", "+");
	}


	/**
	 * Applies every row of umlautReplaceTable to the whole string in table order, each pass
	 * working on the output of the previous one.
	 */
	private static String translateUmlaute(final String text)
	{
		String tmp = text;
		// loop over table
		for (int count = umlautReplaceTable.length, i = 0; i < count; i++)
		{
			// update
			tmp = Utilities.replaceAll(tmp, umlautReplaceTable[i][0], umlautReplaceTable[i][1]);
		}
		// return
		return tmp;
	}


	/**
	 * Swaps '(' for '[' and ')' for ']' so bracket pairs stay balanced exactly as they were.
	 */
	private static String removeBrackets(final String text)
	{
		return Utilities.replaceAll(
				Utilities.replaceAll(text, "(", "["), ")", "]");
	}


	/**
	 * Returns "" for null, the string itself when shorter than length, otherwise its first length
	 * characters; a string exactly length long comes back unchanged in content.
	 */
	public static String limitStringLength(final String toShorten, final int length)
	{
		String resp = null;
		if (toShorten == null)
		{
			resp = "";
		}
		else
		{
			resp = ((toShorten.length() < length) ? toShorten : toShorten.substring(0, length));
		}
		return resp;
	}


	/**
	 * Null yields null; altitude is narrowed from double to float for Coord's third component.
	 */
	public static Coord location2coord(final Location location)
	{
		return ((location == null) ? null : new Coord(
				location.getLatitude(), location.getLongitude(), (float) location.getAltitude()));
	}


	/**
	 * Expects a non-null reference. The result has an empty provider name and only latitude,
	 * longitude and altitude set; time, accuracy, speed and bearing keep the Location defaults.
	 */
	public static Location coord2location(final Coord reference)
	{
		// instantiate
		final Location retval = new Location("");

		// set values
		retval.setLatitude(reference.getLat());
		retval.setLongitude(reference.getLon());
		retval.setAltitude(reference.getZ());

		// return
		return retval;
	}


	/**
	 * Result for a cancelled pick carries only SEE_MY_LOC_RESP=false, so a receiver must check
	 * that flag before reading any other extra.
	 */
	public static Intent createAbortIntent()
	{
		final Intent ret = new Intent();
		ret.putExtra(IlsUtilities.SEE_MY_LOC_RESP, false);
		return ret;
	}


	/**
	 * Copies the chosen fetch unit's fix, name, URLs, category and address fields into extras with
	 * SEE_MY_LOC_RESP=true. A phone number from the fetch unit takes priority over one stored on
	 * the address.
	 */
	public static Intent createResponseIntent(final IlsFetchUnit chosenFetchUnit)
	{
		// Create the return intent
		final Intent ret = new Intent();


		Location location = chosenFetchUnit.getLocation();

		// With no fix, a fresh Location with the network provider name is used, so every numeric
		// extra is still written with that object's default values instead of throwing on null.
		if (location == null)
			location =new Location(LocationManager.NETWORK_PROVIDER);

		ret.putExtra(IlsUtilities.SEE_MY_LOC_NAME, chosenFetchUnit.getLocationName());
		ret.putExtra(IlsUtilities.SEE_MY_LOC_ACCURACY, location.getAccuracy());

		//Address stuff
		ITitledAddress address = chosenFetchUnit.getAddress();

		// Written only when displayAddress is non-null, yet the value is the string
		// buildAddressString makes from the whole address, not the display text itself.
		if (address != null && address.displayAddress() != null)
		{
			ret.putExtra(IlsUtilities.SEE_MY_LOC_ADDRESS, Utilities.buildAddressString(address));
		}

		ret.putExtra(IlsUtilities.SEE_MY_LOC_ALT_METERS, location.getAltitude());
		ret.putExtra(IlsUtilities.SEE_MY_LOC_BEARING_DEG, location.getBearing());
		ret.putExtra(IlsUtilities.SEE_MY_LOC_BITLY, chosenFetchUnit.getShortUrl());
		ret.putExtra(IlsUtilities.SEE_MY_LOC_CATEGORY, chosenFetchUnit.getLocationType());
		ret.putExtra(IlsUtilities.SEE_MY_LOC_FIX_DATE_TIME, location.getTime());
		ret.putExtra(IlsUtilities.SEE_MY_LOC_LAT, location.getLatitude());
		ret.putExtra(IlsUtilities.SEE_MY_LOC_LNG, location.getLongitude());
		ret.putExtra(IlsUtilities.SEE_MY_LOC_RESP, true);
		ret.putExtra(IlsUtilities.SEE_MY_LOC_SPEED_MSEC, location.getSpeed());
		ret.putExtra(IlsUtilities.SEE_MY_LOC_PROVIDER, location.getProvider());
		final String longUrl = chosenFetchUnit.getLongUrl();
		// Falls back to the short URL when there is no long one; if both are null the extra holds
		// null.
		ret.putExtra(IlsUtilities.SEE_MY_LOC_URI, (longUrl == null ? chosenFetchUnit.getShortUrl() : longUrl));

		//more precise address stuff
		if(address != null){

			// Each finer field is added only when non-null, so a missing field is absent from the
			// Intent rather than stored as null.
			if(address.getAddressLine() != null)
				ret.putExtra(IlsUtilities.SEE_MY_LOC_ADDRESS_LINE, address.getAddressLine());

			if(address.getCityName() != null)
				ret.putExtra(IlsUtilities.SEE_MY_LOC_CITY, address.getCityName());

			if(address.getAdminArea() != null)
				ret.putExtra(IlsUtilities.SEE_MY_LOC_ADMIN_AREA, address.getAdminArea());

			if(address.getZipCode() != null)
				ret.putExtra(IlsUtilities.SEE_MY_LOC_POSTAL_CODE, address.getZipCode());

			if(address.getCountryCode() != null)
				ret.putExtra(IlsUtilities.SEE_MY_LOC_COUNTRY_CODE, address.getCountryCode());

			if(address.getCountryString() != null)
				ret.putExtra(IlsUtilities.SEE_MY_LOC_COUNTRY_NAME, address.getCountryString());
		}

		//phonenumber

		if(chosenFetchUnit.getPhoneNumber() != null)
			ret.putExtra(IlsUtilities.SEE_MY_LOC_PHONE_NUMBER, chosenFetchUnit.getPhoneNumber());
		else if(address != null && address.getPhoneNumber() != null)
			ret.putExtra(IlsUtilities.SEE_MY_LOC_PHONE_NUMBER, address.getPhoneNumber());

		// Return the response
		return ret;
	}


	/**
	 * Returns true at the first non-null result whose position lies within distanceRadius of the
	 * given point according to WGS84.getDistanceFast; null entries are skipped and an empty array
	 * gives false. Each call refreshes the static wgs84 field from WGS84.getInstance.
	 */
	public static boolean containsPositionDistanceBased(final IAddress[] geocoder_results, final double currLatitude, final double currLongitude)
	{
		// default return value
		boolean ret = false;
		// define radius below that locations are treated as equal
		final int distanceRadius = 10;

		// connect to wgs84 system
		wgs84 = WGS84.getInstance();
		
		// iterate over all geocoder results
		for (int i = 0; i < geocoder_results.length; i++)
		{
			// check
			if (geocoder_results[i] != null)
			{
				// compare given location with current addresses position 
				if (wgs84.getDistanceFast(geocoder_results[i].getPosition().getLat(), geocoder_results[i].getPosition().getLon(), currLatitude, currLongitude) < distanceRadius)
				{
					// update
					ret = true;
					break;
				}
			}
		}

		// return
		return ret;
	}


	/**
	 * Exact counterpart of containsPositionDistanceBased: a result matches only when both
	 * coordinates are equal by == on doubles, so 52.52 against 52.5200001 is a miss. Null entries
	 * are skipped and the loop stops at the first match.
	 */
	public static boolean containsPosition(final IAddress[] geocoder_results, final double currLatitude, final double currLongitude)
	{
		// default return value
		boolean ret = false;

		// iterate over all geocoder results
		for (int i = 0; i < geocoder_results.length; i++)
		{
			// check
			if (geocoder_results[i] != null)
			{
				// compare given location with current addresses position 
				if ((currLatitude == geocoder_results[i].getPosition().getLat()) && (currLongitude == geocoder_results[i].getPosition().getLon()))
				{
					// update
					ret = true;
					break;
				}
			}
		}

		// return
		return ret;
	}
	
	
	/**
	 * Static method that returns true when the coordinates are set.
	 */
	public static boolean isSet(Coord coord)
	{
		// A zero latitude or a zero longitude counts as unset, so a point such as (0.0, 13.4)
		// reports false just like null.
		boolean retVal = (coord != null) && (coord.getLat() != 0.0) && (coord.getLon() != 0.0);
		return retVal;
	}
}
