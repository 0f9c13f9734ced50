/*
 * Location request that races a GPS source against a network source, built on the shared state in
 * LocationRequestBase. isReady first tries a cached fix. Otherwise it creates both requests, arms
 * the base timeout and starts network updates. It starts GPS updates only when the GPS provider
 * already has a fix, and guards them with a second timer that reports error 9031.
 */
package zendelia;

import com.alvatec.common.NBIContext;
import com.alvatec.location.LocationListener;

import java.util.Timer;
import java.util.TimerTask;

public final class GpsLocationProvider extends LocationRequestBase {
    /**
     * Timer for the GPS-only timeout; it is null whenever no such timer is armed.
     */
    private Timer timer2;
    /**
     * Two separate listener instances, one per source, both reporting back to this provider.
     */
    private LocationListener gpsListener;
    private LocationListener networkListener;

    public final class TimeoutTask extends TimerTask {
        private GpsLocationProvider owner;

        public TimeoutTask() {
            super();
            this.owner = GpsLocationProvider.this;
        }

        @Override
        public final void run() {
            // Cancels its own timer first, so timer2 is null before the location is marked
            // unavailable and the error goes out.
            this.owner.cancelTimer();
            this.owner.locationUnavailable = true;
            this.owner.notifyError(9031);
        }
    }

    public GpsLocationProvider(NBIContext context, LocationListener locationListener) {
        super(context, locationListener);
        this.timer2 = null;
        this.gpsListener = new GpsLocationListener(this);
        this.networkListener = new GpsLocationListener(this);
        this.timeoutDelay = getTimeoutA();
    }

    /**
     * routeRequest receives the GPS request and locationRequest receives the network one. Either
     * one being null, or creation throwing, counts as failure.
     */
    private boolean startSources() {
        boolean started;
        try {
            this.routeRequest = LocationRegistry.createGpsRequest(this.context, this.gpsListener);
            this.locationRequest = LocationRegistry.createNetworkRequest(this.context, this.networkListener);
            if (this.locationRequest == null || this.routeRequest == null) {
                started = false;
            } else {
                started = true;
            }
            return started;
        } catch (Exception e) {
            return false;
        }
    }

    private void cancelTimer() {
        if (this.timer2 != null) {
            this.timer2.cancel();
            this.timer2 = null;
        }
    }

    @Override
    public final boolean isReady() {
        boolean ready;
        if (tryCachedLocation(getTimeoutC())) {
            ready = true;
        } else {
            ready = startSources();
            if (ready) {
                startTimeout();
                boolean locationStarted = this.locationRequest.startUpdates();
                LocationProvider2 provider = LocationRegistry.getGpsProvider(this.context);
                boolean routeStarted;
                if (provider != null) {
                    // Without a fix, the provider is only asked for updates and the GPS request
                    // stays idle, so only the network source runs.
                    if (provider.hasFix()) {
                        if (this.routeRequest != null) {
                            routeStarted = this.routeRequest.startUpdates();
                            this.timer2 = new Timer();
                            this.timer2.schedule(new TimeoutTask(), getTimeoutB());
                        } else {
                            routeStarted = false;
                        }
                    } else {
                        provider.requestUpdates();
                        routeStarted = false;
                    }
                } else {
                    routeStarted = false;
                }
                // Error 9030 goes to the listener only when neither source started; one working
                // source is enough.
                if (!routeStarted && !locationStarted) {
                    if (this.listener != null) {
                        this.listener.onLocationError(9030);
                    }
                    ready = false;
                } else {
                    ready = true;
                }
            }
        }
        return ready;
    }

    @Override
    public final boolean cancel() {
        // The GPS timer is stopped first so it cannot raise an error after the base request is
        // cancelled.
        cancelTimer();
        return super.cancel();
    }
}
