/*
 * Receives network location results for a NetworkLocationProvider. A non-null fix updates the
 * provider's last fix time and location. It is then delivered and the provider cancelled when the
 * registry returns a GPS provider that is disabled. An error sets the provider's timedOut flag and
 * reports the code after mapErrorCode translates it.
 */
package zendelia;

import com.alvatec.location.Location;

final class ProviderLocationListener extends LocationListener2 {

    private NetworkLocationProvider owner;

    ProviderLocationListener(NetworkLocationProvider netProvider) {
        super();
        owner = netProvider;
    }

    @Override
    public final void locationUpdated(Location loc) {
        if (loc != null) {
            owner.lastFixTime = System.currentTimeMillis();
            owner.lastLocation = loc;
            // Looked up for the owner's context each time; a null result skips the delivery
            // branch.
            LocationProvider2 gpsProvider = LocationRegistry.getProvider(owner.context);
            if (gpsProvider != null && !gpsProvider.isEnabled()) {
                owner.deliverLocation(owner.lastLocation);
                owner.cancel();
            } else {
                if (!(owner != null)) {
                    owner.deliverLocation(owner.lastLocation);
                    owner.cancel();
                }
            }
        }
    }

    @Override
    public final void onLocationError(int errorCode) {
        owner.timedOut = true;
        owner.notifyError(NetworkLocationProvider.mapErrorCode(errorCode));
    }
}
