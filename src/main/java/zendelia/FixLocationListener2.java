/*
 * Receives location results for a NetworkLocationProvider and writes them into that provider's
 * fields. A non-null fix clears the unavailable flag, stamps the current time, stores the
 * location, delivers it and then cancels the provider. An error sets the unavailable flag and
 * forwards the raw code, and state changes are ignored.
 */
package zendelia;

import com.alvatec.location.Location;

final class FixLocationListener2 extends LocationListener2 {
    private NetworkLocationProvider owner;

    FixLocationListener2(NetworkLocationProvider netProvider) {
        super();
        this.owner = netProvider;
    }

    @Override
    public final void locationUpdated(Location loc) {
        if (loc != null) {
            owner.locationUnavailable = false;
            owner.lastFixTime = System.currentTimeMillis();
            owner.lastLocation = loc;
            owner.deliverLocation(owner.lastLocation);
            owner.cancel();
        }
    }

    @Override
    public final void onLocationError(int errorCode) {
        owner.locationUnavailable = true;
        owner.notifyError(errorCode);
    }

    @Override
    public final void providerStateChanged(int state) {
    }
}
