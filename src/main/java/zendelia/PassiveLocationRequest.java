/*
 * Each call to isReady builds a new GPS source and a new network source, starts the timeout, and
 * then starts GPS updates. If GPS will not start, isReady reports error 9030 to the listener. The
 * repeating flag and the timeout delay are set once, in the constructor.
 */
package zendelia;

import com.alvatec.common.NBIContext;
import com.alvatec.location.LocationListener;

/**
 * A continuous location request: each run starts the GPS (with the network behind it), delivers
 * the fix, stops both and runs again shortly after, until cancelled.
 */
public final class PassiveLocationRequest extends LocationRequestBase {

    public PassiveLocationRequest(NBIContext context, LocationListener listener) {
        super(context, listener);
        repeating = true;
        timeoutDelay = getTimeoutF();
    }

    @Override
    public final boolean isReady() {
        // A stopped GPS source cannot start again, so each run makes new sources.
        locationRequest = LocationRegistry.createGpsRequest(context, new PrimaryLocationListener(this));
        routeRequest = LocationRegistry.createNetworkRequest(context, new SecondaryLocationListener(this));
        startTimeout();
        // The timeout is already running at this point, so it covers the whole wait for a
        // location. Only the GPS source is started here; the network source is only created.
        boolean started = locationRequest.startUpdates();
        if (!started && listener != null) {
            listener.onLocationError(9030);
        }
        return started;
    }

    /** Whether GPS fixes can come now. */
    public final boolean isAvailable() {
        // A missing provider counts as unavailable, as does a disabled one.
        LocationProvider2 engine = LocationRegistry.getProvider(context);
        return engine != null && engine.isEnabled();
    }
}
