/*
 * A RouteWaypoint built from a TrafficIncident2 and an x value. It keeps the incident for
 * getMapSource and passes it to setSearchInfo, while getPlace simply defers to the superclass.
 */
package zendelia;

public final class ZoomedLayer extends RouteWaypoint {

    private TrafficIncident2 mapSource;

    public ZoomedLayer(final TrafficIncident2 mapSource, final double x) {
        super(mapSource, x);
        this.mapSource = mapSource;
        setSearchInfo(mapSource);
    }

    @Override
    public final Business getPlace() {
        return super.getPlace();
    }

    public final TrafficIncident2 getMapSource() {
        return this.mapSource;
    }
}
