/*
 * Tells whether a street view link for a position has a viewer app on the device. It asks the
 * package manager once per grid cell and keeps the answer in a table that all callers share.
 * checkAvailability builds the cell key and looks it up; only on a miss does it build the intent
 * and query. stop empties the table, so later calls query again.
 */
package com.valtevo.me.client_modules.android.street_view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.trax.shared.shape.Coord;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Tells whether street view can be shown at a position: a street view viewer on the device must
 * take the position's street view link ("google.streetview:cbll=lat,lon", which the map screen
 * opens). The answers are kept per cell of about 100 m, so each cell is checked once.
 */
public class StreetViewAvailabilityCache {

	/**
	 * Values that checkAvailability returns; unknown comes back only when there is no position or
	 * context, and only the other two are ever stored.
	 */
	public static final byte AVAILABILITY_UNKNOWN = 0;
	public static final byte AVAILABLE = 1;
	public static final byte NOT_AVAILABLE = 2;

	/** Cells per degree. */
	private static final int CELLS = 1000;

	/**
	 * Maps a cell key to its stored answer, which is always AVAILABLE or NOT_AVAILABLE.
	 */
	private final Hashtable<String, Byte> answers = new Hashtable<String, Byte>();

	/**
	 * @return the availability at the position; unknown without a position or an app context (the
	 *         waiter is not called then, as there is nothing more to learn)
	 */
	public byte checkAvailability(Coord position, IStreetViewCheckWaiter waiter) {
		Context context = ValtevoActivity.getAppContext();
		if (position == null || context == null)
			return AVAILABILITY_UNKNOWN;
		// Rounded thousandths of a degree form the key, so nearby positions share one answer:
		// latitude 52.51234 gives 52512.34, which rounds to 52512, and -0.0004 rounds to 0.
		String cell = Math.round(position.getLat() * CELLS) + "/" + Math.round(position.getLon() * CELLS);
		Byte answer = answers.get(cell);
		if (answer == null) {
			// Locale.US keeps the decimal separator a dot whatever the device language; %f prints
			// six decimals.
			Intent viewer = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US,
					"google.streetview:cbll=%f,%f", position.getLat(), position.getLon())));
			// MATCH_DEFAULT_ONLY counts only activities that take a plain view intent; an empty
			// result means no viewer, and that answer is cached for the cell as well.
			answer = context.getPackageManager().queryIntentActivities(viewer, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()
					? NOT_AVAILABLE : AVAILABLE;
			answers.put(cell, answer);
		}
		return answer.byteValue();
	}

	/** Forgets the answers. */
	public void stop() {
		answers.clear();
	}
}
