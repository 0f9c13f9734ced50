/*
 * Looks up positions for addresses and answers from earlier results when it can.
 * getCachedReverseGeocoding only reads earlier results. getReverseGeocoding also reports to a
 * waiter, which abortRequest can withdraw.
 */
package com.valtevo.me.client_modules.shared.gui.geocoder;

import com.valtevo.trax.shared.shape.Coord;

/**
 * Finds the position of an address, keeping the positions found before.
 */
public interface IReverseGeocodeCache {

	/** @return the position of the address if it was found before, else null. */
	public Coord getCachedReverseGeocoding(IAddress address);

	/**
	 * @return the position if it was found before; else null, and the waiter hears of it once the
	 *         lookup is done.
	 */
	public Coord getReverseGeocoding(IAddress address, IReverseGeocodeWaiter waiter);

	public void abortRequest(IReverseGeocodeWaiter waiter);
}
