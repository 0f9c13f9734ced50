/*
 * Keeps the station in its own field beside what RouteWaypoint is given, so getStation returns it
 * with its SegmentList type.
 */
package zendelia;

/**
 * A fuel station found by a search: the station with its fuel prices, and its distance.
 */
public final class FuelWaypoint extends RouteWaypoint {

    private SegmentList station;

    public FuelWaypoint(SegmentList station, double distance) {
        super(station, distance);
        this.station = station;
    }

    public final SegmentList getStation() {
        return station;
    }
}
