package com.valtevo.me.client_modules.android.street_view;

/**
 * Hears the outcome of a street view availability check that could not answer at once.
 */
public interface IStreetViewCheckWaiter {

	/** @param availability one of StreetViewAvailabilityCache's availabilities */
	public void checkComplete(byte availability);
}
