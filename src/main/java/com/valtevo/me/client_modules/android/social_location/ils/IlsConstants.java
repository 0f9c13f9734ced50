/*
 * Shared constants: two adjacent request codes for picking a location or a contact, a cancel
 * marker string, and the keys that carry a location's title, address, latitude and longitude.
 */
package com.valtevo.me.client_modules.android.social_location.ils;

public class IlsConstants {

	public static final int REQUEST_PICK_LOCATION = 234223;

	public static final int REQUEST_PICK_CONTACT = 234224;
	
	public static final String ILS_CANCELED = "ilsCancel";
	
	public static final String KEY_LOCATION_TITLE = "key_location_title";
	
	public static final String KEY_LOCATION_ADDRESS = "key_location_address";
	
	public static final String KEY_LOCATION_LAT = "key_location_lat";
	
	public static final String KEY_LOCATION_LON = "key_location_lon";
	
}
