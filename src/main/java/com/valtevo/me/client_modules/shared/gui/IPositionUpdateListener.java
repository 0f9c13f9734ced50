/*
 * Receives each new position as a Coord, whether measured by the device or picked by hand.
 */
package com.valtevo.me.client_modules.shared.gui;

import com.valtevo.trax.shared.shape.Coord;

/**
 * Told about every new position of the device (or the manually picked one).
 */
public interface IPositionUpdateListener {

	public void handlePositionUpdate(Coord position);
}
