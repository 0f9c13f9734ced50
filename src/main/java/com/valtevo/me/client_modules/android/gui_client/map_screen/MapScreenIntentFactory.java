/*
 * Builds the bare intent that starts MapScreen; callers add extras such as those MapOverlayFactory
 * reads.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen;

import android.content.Context;
import android.content.Intent;

import com.valtevo.me.client_modules.android.gui_client.map_screen_impl.MapScreen;

/**
 * Builds the intents that open the map screen. The callers add the extras that say what the map
 * shows.
 */
public class MapScreenIntentFactory {

	/**
	 * Used only through its static method, so it has no instances.
	 */
	private MapScreenIntentFactory() {
	}

	public static Intent createMapScreenIntent(Context ctx) {
		return new Intent(ctx, MapScreen.class);
	}
}
