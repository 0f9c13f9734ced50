/*
 * A place found along a route together with its distance. Route info, search info and guidance
 * details are attached afterwards through setters, and the place can be replaced. Only place and
 * distance are set by the constructor; the other three stay null until they are set.
 */
package zendelia;

public class RouteWaypoint {
    private Business place;
    private double distance;
    private FilterList routeInfo;
    private Object searchInfo;
    private PoiDetails guidance;

    public RouteWaypoint(Business place, double distance) {
        this.place = place;
        this.distance = distance;
    }

    public final void setGuidance(PoiDetails guidance) {
        this.guidance = guidance;
    }

    /**
     * This getter alone is not final, so a subclass can override it.
     */
    public Business getPlace() {
        return this.place;
    }

    public final void setRouteInfo(FilterList routeInfo) {
        this.routeInfo = routeInfo;
    }

    public final void setSearchInfo(Object searchInfo) {
        this.searchInfo = searchInfo;
    }

    public final void setPlace(Business place) {
        this.place = place;
    }

    public final FilterList getRouteInfo() {
        return this.routeInfo;
    }

    public final double getDistance() {
        return this.distance;
    }

    public final Object getSearchInfo() {
        return this.searchInfo;
    }

    public final PoiDetails getGuidance() {
        return this.guidance;
    }
}
