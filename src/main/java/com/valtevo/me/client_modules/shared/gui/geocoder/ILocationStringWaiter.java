/*
 * Callback that receives the address found for a position, together with the position that was
 * asked for.
 */
package com.valtevo.me.client_modules.shared.gui.geocoder;

import com.valtevo.trax.shared.shape.Coord;

/**
 * Waits for the address of a position that the location string cache looks up.
 */
public interface ILocationStringWaiter {

    void handleLocationStringFound(Coord position, IAddress address);
}
