/*
 * Plug-in point of MapOverlayFactory, which asks each registered factory in turn and uses the
 * first that claims the extras.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen;

import android.os.Bundle;

/**
 * Makes the overlay for the map screen intents it knows (see MapOverlayFactory).
 */
public interface IMapOverlayFactory {

	/** @return true if this factory makes the overlay for the intent's extras */
	public boolean isResponsible(Bundle extras);

	public ABasicOverlay createOverlay(BasicMapScreen mapScreen, IMapView mapView, Bundle extras);
}
