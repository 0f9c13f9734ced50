/*
 * Stores the three route planning values given at construction, unchanged, and offers only getters
 * for them.
 */
package com.alvatec.map.data;

/**
 * How a route is planned: its type (0 fastest, 1 shortest), what it avoids (bits: 1 tolls, 2
 * highways, 4 ferries) and how traffic counts (0 not, 1 with speed cameras, 2 avoid jams).
 */
public class RouteOptions {

    private int routeType;
    private int avoid;
    private int trafficMode;

    /**
     * Values are stored as given with no range check; RouteRequest passes the whole object on to
     * RouteRequestParams.
     */
    public RouteOptions(int routeType, int avoid, int trafficMode) {
        this.routeType = routeType;
        this.avoid = avoid;
        this.trafficMode = trafficMode;
    }

    public int getRouteType() {
        return routeType;
    }

    public int getAvoid() {
        return avoid;
    }

    public int getTrafficMode() {
        return trafficMode;
    }
}
