/*
 * Collects three lists of results: POIs as RouteView, categories as QueryResult added through
 * addSegment, and events as PoiMetadata. It exposes them by index and count through
 * SearchResults5's accessors. Package-private setters fill the inherited result payload and
 * finished flag.
 */
package zendelia;

import java.util.Vector;

public final class RouteResultList extends SearchResults5 {
    /**
     * Each list starts with room for one element and grows as elements are added.
     */
    private Vector pois = new Vector(1);
    private Vector segments = new Vector(1);
    private Vector events = new Vector(1);

    @Override
    public final RouteView getPoiAt(int index) throws IndexOutOfBoundsException {
        // The index must be between 0 and size minus one, or elementAt throws
        // ArrayIndexOutOfBoundsException; the typed adders make the cast hold.
        return (RouteView) this.pois.elementAt(index);
    }

    @Override
    public final QueryResult getCategoryAt(int index) throws IndexOutOfBoundsException {
        return (QueryResult) this.segments.elementAt(index);
    }

    @Override
    public final PoiMetadata getEventAt(int index) throws IndexOutOfBoundsException {
        return (PoiMetadata) this.events.elementAt(index);
    }

    public final void addSegment(QueryResult query) {
        this.segments.addElement(query);
    }

    final void addPoi(RouteView view) {
        this.pois.addElement(view);
    }

    public final void addEvent(PoiMetadata metadata) {
        this.events.addElement(metadata);
    }

    final void setPayload(Object data) {
        this.result = data;
    }

    @Override
    public final int getCategoryCount() {
        return this.segments.size();
    }

    @Override
    public final int getEventCount() {
        return this.events.size();
    }

    @Override
    public final int getPOICount() {
        return this.pois.size();
    }

    final void setFlag(boolean value) {
        this.finished = value;
    }
}
