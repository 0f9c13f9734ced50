/*
 * A BaseRouteRequest carrying a TrackLayer that getRequest returns; package-private setters write
 * the inherited result and finished fields.
 */
package zendelia;

public final class LocationOptions extends BaseRouteRequest {
    private TrackLayer location;

    public final void setLocation(TrackLayer location) {
        this.location = location;
    }

    final void setPayload(Object payload) {
        this.result = payload;
    }

    @Override
    public final TrackLayer getRequest() {
        return this.location;
    }

    final void setComplete(boolean complete) {
        this.finished = complete;
    }
}
