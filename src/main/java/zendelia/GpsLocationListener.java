/*
 * Feeds a GpsLocationProvider from its sources. A fix updates the provider's last-fix fields, is
 * delivered and then cancels the request; an error marks location unavailable and is passed on.
 */
package zendelia;

import com.alvatec.location.Location;

/**
 * Takes the fixes and errors of a GPS fix request's sources: the first fix is delivered and ends
 * the request.
 */
final class GpsLocationListener extends LocationListener2 {

    private GpsLocationProvider owner;

    GpsLocationListener(GpsLocationProvider owner) {
        this.owner = owner;
    }

    @Override
    public final void locationUpdated(Location location) {
        // A null update is ignored and leaves the request running.
        if (location != null) {
            owner.locationUnavailable = false;
            owner.lastFixTime = System.currentTimeMillis();
            owner.lastLocation = location;
            // The fields are written before delivery, so code reached from deliverLocation sees
            // the new fix and time; cancel comes after, so the fix goes out before the request
            // stops.
            owner.deliverLocation(owner.lastLocation);
            owner.cancel();
        }
    }

    @Override
    public final void onLocationError(int errorCode) {
        // The request is not cancelled here; what follows an error is left to notifyError.
        owner.locationUnavailable = true;
        owner.notifyError(errorCode);
    }
}
