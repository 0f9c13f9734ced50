/*
 * Gives each new event marker its own growth curve, starting at the moment the marker is built.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen.overlays;

import android.content.Context;

import com.valtevo.me.client_modules.android.widgets.Interpolators;

/**
 * Makes event markers whose colour disk grows from nothing to its size when they appear.
 */
public class DefaultMarkerFactory implements IMapPushEventFactory {

	/** Nanoseconds a marker takes to appear. */
	private static final long APPEAR_TIME = 400000000L;

	public ChannelOverlay.MapPushEvent buildMapPushEvent(Context context) {
		long now = System.nanoTime();
		// The disk grows from 0 to SMALL_MARKER_COLORDISK_SIZE between now and now + APPEAR_TIME,
		// which is 0.4 seconds.
		return new ChannelOverlay.MapPushEvent(context, new Interpolators.HyperbelInterpolator(0,
				DefaultMapMarker.SMALL_MARKER_COLORDISK_SIZE, now, now + APPEAR_TIME));
	}
}
