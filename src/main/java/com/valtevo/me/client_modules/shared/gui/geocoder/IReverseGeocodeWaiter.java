/*
 * Callback that is told the outcome of a reverse geocoding request, along with the address that
 * was asked about.
 */
package com.valtevo.me.client_modules.shared.gui.geocoder;

import com.valtevo.trax.shared.shape.Coord;

public interface IReverseGeocodeWaiter {

	/** @param position the position of the address, or null if none was found */
	public void handleReversGeocoded(IAddress address, Coord position);
}
