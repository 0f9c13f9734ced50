package com.valtevo.me.client_modules.android.gui_client.map_screen;

import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;

/**
 * Gets the geocoder's answers to a search on the map screen.
 */
public interface ISearchResultHandler {

	/** @param results the addresses found, or null; success is false if the geocoder failed */
	public void handleResults(IAddress[] results, boolean success);
}
