/*
 * Passes location callbacks on to a LocationProvider3. A non-null fix records its time and
 * location, is delivered, and then cancels the provider. An error marks the provider as timed out
 * and reports the mapped error code.
 */
package zendelia;

import com.alvatec.location.Location;

final class LocationListenerAdapter extends LocationListener2
{
    private LocationProvider3 owner;

    LocationListenerAdapter(final LocationProvider3 owner) {
        this.owner = owner;
    }

    @Override
    public final void locationUpdated(final Location lastLocation) {
        // Null fixes are ignored, leaving the last stored location and time unchanged.
        if (lastLocation != null) {
            this.owner.lastFixTime = System.currentTimeMillis();
            this.owner.lastLocation = lastLocation;
            this.owner.deliverLocation(this.owner.lastLocation);
            this.owner.cancel();
        }
    }

    @Override
    public final void onLocationError(final int n) {
        this.owner.timedOut = true;
        this.owner.notifyError(LocationProvider3.mapErrorCode(n));
    }
}
