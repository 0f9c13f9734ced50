/*
 * Runs a location request that listens through network and GPS listeners, first trying a cached
 * fix. isReady is the entry point: it registers both listeners through LocationRegistry, starts
 * the timeout and then checks that at least one source can serve. When neither can, it reports
 * error 9030 to the listener.
 */
package zendelia;

import com.alvatec.common.NBIContext;
import com.alvatec.location.LocationListener;

import java.util.Timer;

public final class NetworkLocationProvider extends LocationRequestBase {

	private LocationListener networkListener;

	private LocationListener gpsListener;


	private boolean started = false;

	private Timer timer = null;

	public NetworkLocationProvider(NBIContext context, LocationListener request) {
		
		super(context, request);

		this.networkListener = new FixLocationListener2(this);
		this.gpsListener = new ProviderLocationListener(this);
	
		this.timeoutDelay = getTimeoutF();					
	}

	/**
	 * Success needs both registrations to return non-null. Any exception during registration is
	 * swallowed and reported as false, leaving routeRequest and locationRequest with whatever was
	 * assigned before it.
	 */
	private boolean startListeners() {

		boolean couldOpen = false;
		try {

			routeRequest = LocationRegistry.registerNetwork(context, networkListener);
			
			locationRequest = LocationRegistry.registerGps(context, gpsListener);
			
			if (locationRequest != null && routeRequest != null) {
				couldOpen = true;
			} else {
				couldOpen = false;
			}

		} catch (Exception ex) {
		}
		return couldOpen;
	}

	@Override
	public final boolean isReady() {

		boolean result = false;

		// If tryCachedLocation succeeds with the getTimeoutC value, no listeners are registered
		// and the request is ready at once.
		if (tryCachedLocation(getTimeoutC())) {
			result = true;
		} else {

			result = startListeners();

			if (result) {

				startTimeout();
				
				boolean wifiEnabled = false;
						
				WifiStateProvider stateProvider = LocationRegistry.getWifiStateProvider(context);
				if (stateProvider != null) {
					if (stateProvider.getWifiState() == 2) {
						stateProvider.isWifiEnabled();
					}
					// wifiEnabled takes the availability of the registration returned by
					// registerGps, and it stays false when no WifiStateProvider is found.
					wifiEnabled = locationRequest.isAvailable();
				}

				// network location counts only if its provider exists and is available
				boolean networkUnavailable = LocationRegistry.getNetworkProvider(context) == null
						|| routeRequest == null || !routeRequest.isAvailable();

				// The request fails only when both checks come out negative. For example, a
				// missing network provider together with a missing WifiStateProvider sends 9030
				// and returns false.
				if (networkUnavailable && !wifiEnabled) {
					if (listener != null) {
						listener.onLocationError(9030);
					}
					result = false;
				} else {
					result = true;
				}
			}
		}

		return result;
	}

	@Override
	public final boolean cancel() {
		return super.cancel();
	}

}
