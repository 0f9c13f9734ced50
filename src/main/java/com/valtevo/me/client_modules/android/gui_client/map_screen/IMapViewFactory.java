/*
 * Creates the map widget for a map screen activity.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen;

import android.app.Activity;

/**
 * Makes the map view of a map screen.
 */
public interface IMapViewFactory {

	public IMapView createMapView(Activity activity);
}
