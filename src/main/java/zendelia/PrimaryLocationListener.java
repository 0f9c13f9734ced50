/*
 * Handles fixes and errors from the primary provider of a LocationRequestBase. It reads and writes
 * the request's shared fields (last fix time and location, secondaryActive, locationUnavailable,
 * errorCode), which SecondaryLocationListener also writes.
 */
package zendelia;

import com.alvatec.location.Location;

/**
 * The internal Location listener implementation
 * 
 */
final class PrimaryLocationListener extends LocationListener2 {

	private LocationRequestBase request;

	/**
	 * Constructor
	 */
	PrimaryLocationListener(LocationRequestBase request) {
		this.request = request;
	}

	/**
	 * Completion callback
	 */
	@Override
	public final void locationUpdated(Location loc) {
		// A null fix is ignored. Otherwise both timers stop, and the gap since the previous fix is
		// measured before lastFixTime is overwritten.
		if (loc != null) {
			request.stopTimeoutTimer();
			request.stopRetryTimer();
			long delta = System.currentTimeMillis() - request.lastFixTime;
			request.lastFixTime = System.currentTimeMillis();
			{
				LocationProvider2 provider = LocationRegistry.getProvider(request.context);
				// With the registered provider disabled, every fix is delivered. Otherwise a fix
				// is delivered only when none exists yet or the gap exceeds getTimeoutG; with a
				// limit of 5000, a fix 3000 after the last is dropped, though lastFixTime still
				// advances.
				if (!provider.isEnabled()) {
					request.secondaryActive = false;
					request.lastLocation = loc;
					request.deliverLocation(request.lastLocation);
				} else {
					if (request.lastLocation == null || delta > request.getTimeoutG()) {
						request.lastLocation = loc;
						request.deliverLocation(request.lastLocation);
					}                    
					if ((!request.secondaryActive) && (request.routeRequest != null)) {								
						request.routeRequest.startUpdates();
						request.locationUnavailable = false;	
					} 
				}
			}	
			// Every non-null fix finishes the request and releases its providers, whichever branch
			// ran.
			request.completeRequest();
			request.releaseProviders();
		}
	}

	/**
	 * Error callback
	 */
	@Override
    public final void onLocationError(int err) {
		// Errors are acted on only after the secondary listener has marked the location
		// unavailable. Then the code is mapped, providers are released, the request is finished
		// and the request's errorNotifier is posted through MainThreadPoster.
		if (request.locationUnavailable) {
			request.errorCode = LocationRequestBase.mapErrorCode(err);
			request.releaseProviders();
			request.completeRequest();
			MainThreadPoster poster = MainThreadPoster.getInstance();
			if ( poster != null )
				poster.post(request.errorNotifier);
		}
	}
}
