/*
 * Updates shared fields of a LocationEngine when Android reports GPS status event 4
 * (GpsStatus.GPS_EVENT_SATELLITE_STATUS). It fetches a fresh GpsStatus from the owner's
 * locationManager, resets the owner's fixState to 0, and counts the reported satellites into
 * satelliteCount. All other events are ignored, and so is this one when the owner has no
 * locationManager. Both this listener and the owner read and write the owner's fields directly.
 */
package zendelia;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import java.util.Iterator;

final class GpsStatusListener implements GpsStatus.Listener
{
    private LocationEngine owner;

    GpsStatusListener(final LocationEngine owner) {
        this.owner = owner;
    }

    @Override
    public final void onGpsStatusChanged(final int event) {
        if (event == 4 && this.owner.locationManager != null) {
            this.owner.gpsStatus = this.owner.locationManager.getGpsStatus(null);
            if (this.owner.gpsStatus != null) {
                this.owner.fixState = 0;
                final Iterable<GpsSatellite> satellites = this.owner.gpsStatus.getSatellites();
                final Iterator<GpsSatellite> iterator = satellites.iterator();
                if (satellites == null || iterator == null) {
                    return;
                }
                // An exception thrown while iterating is swallowed, which leaves satelliteCount at
                // the number of satellites counted before the failure.
                try {
                    // Iterable has no size(), so satellites are counted by walking the iterator.
                    // The owner's satelliteCount is reset and then counted afresh.
                    this.owner.satelliteCount = 0;
                    while (iterator.hasNext()) {
                        ++this.owner.satelliteCount;
                        iterator.next();
                    }
                }
                catch (Exception ex) {}
            }
            else {
                // When no status is available, fixState is still reset, so both branches leave it
                // at 0.
                this.owner.fixState = 0;
            }
        }
    }
}
