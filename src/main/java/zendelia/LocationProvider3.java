/*
 * Location request that wraps itself in a LocationListenerAdapter and registers that adapter with
 * LocationRegistry to get a location request. isReady registers again on every call. When the
 * request is unavailable and a listener is set, it reports error 9030 through that request.
 */
package zendelia;

import com.alvatec.common.NBIContext;
import com.alvatec.location.LocationListener;

public final class LocationProvider3 extends LocationRequestBase
{

	private LocationListener locationListener = null;

	/**
	 * Replaces locationRequest on each call; a null result or any exception counts as not
	 * registered.
	 */
	private boolean registerListener() {
		boolean registered = false;

		try {
			this.locationRequest = LocationRegistry.createRequest(this.context, this.locationListener);
			if(this.locationRequest != null) {
				registered = true;
			}
		} catch (Exception e) {
			// registration failed: not registered
		}

		return registered;
	}

	public final boolean isReady() {
		// A failed registration returns false at once, with no error reported.
		boolean ready = this.registerListener();
		if(ready) {
			if(!this.locationRequest.isAvailable()) {
				if(this.listener != null) {
					this.locationRequest.onLocationError(9030);
				}

				ready = false;
			} else {
				ready = true;
			}
		}

		return ready;
	}

	public LocationProvider3(NBIContext context, LocationListener listener) {
		super(context, listener);
		// The adapter is created after the superclass constructor, so registerListener must not
		// run before construction ends.
		this.locationListener = new LocationListenerAdapter(this);
	}
}
