/*
 * Reads the route from its context on each call and scans all of its segments.
 */
package zendelia;

/**
 * What guidance needs to know of a route as a whole, such as the longest distance over which an
 * instruction is given.
 */
public class RequestInfo {

    private RouteContext context;

    public RequestInfo(RouteContext context) {
        this.context = context;
    }

    /** The longest maneuver of the route, in meters. */
    public double getMaxDistance() {
        RouteResult route = context.getLocation();
        // A route with no segments gives 0; segments of 120, 450 and 80 m give 450.
        double max = 0.0;
        for (int i = 0; i < route.getSegmentCount(); i++) {
            max = Math.max(max, route.getSegment(i).getDistance());
        }
        return max;
    }
}
