package com.valtevo.me.client_modules.android.gui_client.map_screen;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intents that open the map screen. The callers add the extras that say what the map
 * shows.
 */
public class MapScreenIntentFactory {

	/** The map screen activity, named so that callers do not depend on the map classes. */
	private static final String MAP_SCREEN_CLASS = "com.valtevo.me.client_modules.android.gui_client.map_screen_impl.MapScreen";

	private MapScreenIntentFactory() {
	}

	public static Intent createMapScreenIntent(Context ctx) {
		return new Intent().setClassName(ctx, MAP_SCREEN_CLASS);
	}
}
