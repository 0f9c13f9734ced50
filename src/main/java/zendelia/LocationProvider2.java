/*
 * Declares what a location source offers: satellite counts, the last location and its fix time,
 * fix and enable state, update requests, a location-changed callback and teardown.
 */
package zendelia;

import com.alvatec.location.Location;

public interface LocationProvider2 {

	public abstract int getMaxSatellites();
	
	public abstract int getSatelliteCount();

	public abstract Location getLastLocation();

	public abstract long getLastFixTime();


	public abstract boolean hasFix();

	public abstract boolean isEnabled();

	public abstract void destroy();

	public abstract void requestUpdates();

	public abstract void onLocationChanged(Location location);
	
}
