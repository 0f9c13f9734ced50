/*
 * Progress of a server lookup of a cell's position: started, succeeded, failed with a cause, or
 * cell unknown.
 */
package com.valtevo.trax.client.positiontrack.cellid;

/**
 * Hears how cell-tower lookups on the server go.
 */
public interface CellIdCodingListener {

	void startingToLookupLatLonOnServer();

	void successfullyLookedupLatLonFromServer();

	void problemEncounteredDuringLookup(Throwable t);

	void problemEncounteredDuringLookupLatLonUnknownForGivenCellInfo();
}
