/*
 * Runnable that hands the tracker's last location to its listener, reading both when it runs
 * rather than when it is created.
 */
package zendelia;

final class LocationUpdateTask implements Runnable {
    private LocationRequestBase tracker;

    LocationUpdateTask(LocationRequestBase locationRequestBase) {
        this.tracker = locationRequestBase;
    }

    @Override
    public final void run() {
        if (this.tracker.listener != null) {
            this.tracker.listener.locationUpdated(this.tracker.lastLocation);
        }
    }
}
