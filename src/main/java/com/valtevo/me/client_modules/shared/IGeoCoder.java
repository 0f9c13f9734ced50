/*
 * Lookups between positions and addresses. Each returns its answer directly or throws IOException,
 * so the calling thread waits until the answer is there.
 */
package com.valtevo.me.client_modules.shared;

import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.trax.shared.shape.Coord;

import java.io.IOException;

/**
 * Turns positions into addresses and addresses or free text into positions.
 */
public interface IGeoCoder {

	/** @return the address at the position. */
	public IAddress loadAddressToCoord(Coord position) throws IOException;

	/** @return the places that match the given address. */
	public IAddress[] loadCoordCandidatesToAddress(IAddress templateAddress) throws IOException;

	/** @return the places that match the text. */
	public IAddress[] loadCoordCandidatesToFreeQuery(String query) throws IOException;

	/** @return the given address completed with its position. */
	public IAddress loadCoordToAddress(IAddress templateAddress) throws IOException;

	/**
	 * PushPluginController.shutDown calls this on its GatewayGeocoder when the engine stops.
	 */
	public void shutdown();
}
