package zendelia;

import com.alvatec.common.NBIContext;
import com.alvatec.location.LocationListener;

import java.util.Vector;

/**
 * Tracks the device. As a fix request (getOneFix type -2) it starts the GPS and delivers its
 * first fix, heading included. As the analytics' tracker it keeps the latest Wi-Fi scan: the
 * access points near the last fix, and when they were seen.
 */
public final class LocationTracker extends LocationRequestBase implements VectorListener {

    private boolean headingWanted;
    private TrackingListener tracking;
    private WifiScanProvider scanner;
    private Vector scan;
    private long scanTime;

    public LocationTracker(NBIContext context, LocationListener listener) {
        super(context, listener);
        timeoutDelay = getTimeoutA();
    }

    /** A tracker of Wi-Fi scans for the given listener. */
    public LocationTracker(TrackingListener tracking, WifiScanProvider scanner) {
        super(null, null);
        this.tracking = tracking;
        this.scanner = scanner;
        if (scanner != null) {
            scanner.setListener(this);
            scanner.startScan();
        }
    }

    @Override
    public final boolean isReady() {
        locationRequest = LocationRegistry.createGpsRequest(context, new DiLocationListener(this));
        startTimeout();
        boolean started = locationRequest.startUpdates();
        if (!started && listener != null) {
            listener.onLocationError(9030);
        }
        return started;
    }

    /** Whether the fix should carry the heading; GPS fixes carry it when the device moves. */
    final void startHeadingProvider(boolean wanted) {
        headingWanted = wanted;
    }

    // the analytics' tracker

    public final synchronized void onVectorReady(Vector accessPoints) {
        scan = accessPoints;
        scanTime = System.currentTimeMillis();
    }

    public final synchronized boolean hasFix() {
        return scan != null;
    }

    public final synchronized long getLastFixTimestamp() {
        return scanTime;
    }

    /** The access points of the latest scan. */
    public final synchronized Vector getNearbyRecords() {
        return scan;
    }

    /** Drops the latest scan and starts another. */
    public final synchronized void flush() {
        scan = null;
        if (scanner != null) {
            scanner.startScan();
        }
    }

    public final void stop(Object reason) {
        if (scanner != null) {
            scanner.setListener(null);
        }
        tracking = null;
        cancel();
    }
}
