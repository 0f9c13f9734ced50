/*
 * Builds a device identifier from the Android build's maker and model, and reads the mobile
 * country code from the current network operator through the telephony service.
 */
package com.valtevo.trax.client.android;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valtevo.trax.client.IPlatformHandler;

/**
 * The device as Android describes it.
 */
public class AndroidPlatformHandler implements IPlatformHandler {

	private final Context context;

	public AndroidPlatformHandler(Context context) {
		// Keeps the application context, which lives as long as the process, instead of holding on
		// to a shorter-lived context such as an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * @return maker and model joined by '_', with no spaces, so it fits in a URL
	 */
	public String getDeviceIdentification() {
		return (Build.MANUFACTURER + "_" + Build.MODEL).replace(' ', '_');
	}

	/**
	 * Read from the network operator code (MCC followed by MNC).
	 */
	public int getMobileCountryCode() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getNetworkOperator();
		try {
			// Example: an operator string "12345" gives 123. A missing telephony manager, a string
			// shorter than three characters or non-digits give -1.
			return operator != null && operator.length() >= 3 ? Integer.parseInt(operator.substring(0, 3)) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
