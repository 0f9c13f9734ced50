/*
 * Handles the secondary provider of a LocationRequestBase. Each non-null fix marks the secondary
 * source active, clears locationUnavailable, records the time and delivers the location. Each
 * error sets locationUnavailable, which is what lets PrimaryLocationListener's error handler act.
 * Provider state changes go to the request's listener when one is set.
 */
package zendelia;

import com.alvatec.location.Location;

final class SecondaryLocationListener extends LocationListener2 {

	private LocationRequestBase request;

	/**
	 * Constructor
	 */
	SecondaryLocationListener(LocationRequestBase request) {
		this.request = request;
	}

	@Override
    public final void locationUpdated(Location loc) {
		if (loc != null) {
			request.secondaryActive = true;
			request.locationUnavailable = false;
			request.lastFixTime = System.currentTimeMillis();
			request.lastLocation = loc;
			request.deliverLocation(request.lastLocation);
		}
	}
	
	@Override
    public final void onLocationError(int err) {		
		request.locationUnavailable = true;
		request.notifyError(err);
	}

	@Override
    public final void providerStateChanged(int newState) {
		if (request.listener != null) {
			request.listener.providerStateChanged(newState);
		}
	}
}
