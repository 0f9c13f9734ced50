/*
 * Contract for a location source that can be asked for a location with a listener, cancelled,
 * queried for activity and readiness, and told of errors by code.
 */
package zendelia;

import com.alvatec.common.NBIContext;
import com.alvatec.location.LocationListener;

public abstract interface LocationProvider4 {
	public abstract boolean isActive();

	public abstract void requestLocation(NBIContext paramNBIContext, LocationListener paramLocationListener);

	public abstract void cancel();

	public abstract boolean isReady();

	public abstract void onLocationError(int paramInt);
}
