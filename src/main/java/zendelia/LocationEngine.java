/*
 * Acts as both store and relay for GPS. onLocationChanged keeps each fix with the wall-clock time
 * it arrived, while locationUpdated and onLocationError forward to the LocationProvider instance
 * when it is a listener. requestUpdates starts one GpsLocationProvider2 that reports to this
 * engine and, if it started, a satellite status listener; destroy undoes both, so a later
 * requestUpdates can start again. The context must wrap a ContextWrapper, from which the system
 * location service is taken.
 */
package zendelia;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.LocationListener;
import com.alvatec.location.LocationProvider;

/**
 * The GPS engine of an SDK context: it keeps the last GPS fix and its time, counts the
 * satellites in view, and while warmed up (requestUpdates) hands each fix to the location
 * provider, which passes it to the requests waiting for one.
 */
public final class LocationEngine implements LocationProvider2, LocationListener {

    LocationManager locationManager;
    GpsStatus gpsStatus;
    int fixState;
    /**
     * Only read in this class, so it stays 0 unless other code in the package writes it.
     */
    int satelliteCount;

    private NBIContext context;
    private GpsLocationProvider2 gps;
    private GpsStatusListener statusListener;
    private Location lastLocation;
    private long lastFixTime;

    public LocationEngine(NBIContext context) {
        this.context = context;
        // The cast throws ClassCastException when the context's internal object is not a
        // ContextWrapper.
        Context android = ((ContextWrapper) context.getInternalObject()).getContext();
        locationManager = (LocationManager) android.getSystemService(Context.LOCATION_SERVICE);
    }

    public final int getMaxSatellites() {
        return satelliteCount;
    }

    public final int getSatelliteCount() {
        return satelliteCount;
    }

    public final Location getLastLocation() {
        return lastLocation;
    }

    public final long getLastFixTime() {
        return lastFixTime;
    }

    public final boolean hasFix() {
        return lastLocation != null;
    }

    public final boolean isEnabled() {
        // A null manager, as getSystemService may give, reads as disabled.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Starts GPS updates, once. */
    public final synchronized void requestUpdates() {
        // The null check under the lock lets only one provider start; gps is kept even when
        // startUpdates fails, so later calls do not retry until destroy clears it.
        if (gps == null) {
            gps = new GpsLocationProvider2(context, this);
            if (gps.startUpdates() && locationManager != null) {
                statusListener = new GpsStatusListener(this);
                try {
                    locationManager.addGpsStatusListener(statusListener);
                } catch (UnsupportedOperationException e) {
                    // Android 12 and later take no GpsStatus listener; the satellite count stays 0.
                    statusListener = null;
                }
            }
        }
    }

    public final synchronized void destroy() {
        if (gps != null) {
            gps.stopUpdates();
            gps = null;
        }
        if (statusListener != null && locationManager != null) {
            locationManager.removeGpsStatusListener(statusListener);
        }
        statusListener = null;
    }

    /** Every GPS fix passes here first. */
    public final void onLocationChanged(Location location) {
        // Stores a new Location built from the given one; the time is when the fix arrived here,
        // not when it was measured.
        lastLocation = new Location(location);
        lastFixTime = System.currentTimeMillis();
    }

    // the engine's own GPS updates

    public final void locationUpdated(Location location) {
        // The instance from LocationProvider.getInstance(null, null) gets the fix only if it is a
        // LocationListener; otherwise the update is dropped.
        LocationProvider provider = LocationProvider.getInstance(null, null);
        if (provider instanceof LocationListener) {
            ((LocationListener) provider).locationUpdated(location);
        }
    }

    public final void onLocationError(int errorCode) {
        LocationProvider provider = LocationProvider.getInstance(null, null);
        if (provider instanceof LocationListener) {
            ((LocationListener) provider).onLocationError(errorCode);
        }
    }

    /**
     * Provider state changes are ignored.
     */
    public final void providerStateChanged(int state) {
    }
}
