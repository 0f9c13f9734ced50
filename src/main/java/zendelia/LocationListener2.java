/*
 * Gives empty bodies to all three callbacks, so a subclass such as GpsLocationListener overrides
 * only those it needs.
 */
package zendelia;

import com.alvatec.location.Location;
import com.alvatec.location.LocationListener;

/**
 * A location listener that ignores every callback it does not override.
 */
public class LocationListener2 implements LocationListener {

    public void locationUpdated(Location location) {
    }

    public void onLocationError(int errorCode) {
    }

    public void providerStateChanged(int state) {
    }
}
