/*
 * A Runnable that, when run, passes the listener's own lastLocation to its locationUpdated,
 * reading the field at run time rather than at construction.
 */
package zendelia;

final class LocationUpdateRunnable implements Runnable {
    private NetworkLocationProvider2 listener;

    LocationUpdateRunnable(NetworkLocationProvider2 listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.locationUpdated(this.listener.lastLocation);
    }
}
