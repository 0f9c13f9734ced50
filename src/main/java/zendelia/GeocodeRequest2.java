/*
 * Runs one geocode task at a time, using the inProgress flag to guard it. The constructor rejects
 * a null listener and a null or invalid context. handle starts a GeocodeTask, and cancelRequest or
 * clear must run before another handle is accepted.
 */
package zendelia;

public final class GeocodeRequest2 extends AbstractResponseHandler {

    private boolean inProgress;
    private GeocodeTask geocodeTask;
    private RouteCallback geocodeListener;

    public GeocodeRequest2(RouteCallback listener, com.navbuilder.nb.NBContext aNavBuilderContext) {
        if (listener == null) {
            throw new IllegalArgumentException("Geocode listener cannot be null");
        }
        if (aNavBuilderContext == null || !aNavBuilderContext.isValid()) {
            throw new IllegalArgumentException("Invalid Context");
        }
        geocodeListener = listener;
    }

    @Override
    public final void handle(GeoPoint4 mapRequest) {
        if (inProgress) {
            // A second handle before cancelRequest or clear fails here, before any task is made.
            throw new IllegalStateException("Another request is in progress");
        } else {
            geocodeTask = new GeocodeTask(mapRequest, this, geocodeListener);
            inProgress = true;
            // The listener hears about the start before the task is started.
            geocodeListener.onRequestStart(this);
            geocodeTask.start();
            return;
        }
    }

    @Override
    public final void cancelRequest() {
        if (inProgress && geocodeTask != null) {
            geocodeTask.cancel();
            geocodeTask = null;
        }
        // The flag is reset even when no task exists.
        inProgress = false;
    }

    /**
     * Resets the state without cancelling the task, unlike cancelRequest.
     */
    final void clear() {
        inProgress = false;
        geocodeTask = null;
    }

    @Override
    public final boolean isRequestInProgress() {
        return inProgress;
    }
}
