/*
 * Reads a search result held as a RouteWaypoint: the name and category come from its Business, the
 * coordinates from that business's place info, and the distance from the waypoint.
 */
package com.alvatec.map.data;

import zendelia.Business;
import zendelia.RouteWaypoint;

/**
 * A place a POI search found: its name, location, first category and distance from the search
 * center.
 */
public class POI {

    private RouteWaypoint result;

    public POI(RouteWaypoint result) {
        this.result = result;
    }

    public String getName() {
        return result.getPlace().getName();
    }

    public Coordinates getCoordinates() {
        Business place = result.getPlace();
        // Makes a new Coordinates on each call, so changing it does not change the result.
        return new Coordinates(place.getPlaceInfo().getLatitude(), place.getPlaceInfo().getLongitude());
    }

    /** The category name, or null when the place has none. */
    public String getCategory() {
        Business place = result.getPlace();
        // Only the first category is used.
        return place.getCategoriesCount() > 0 ? place.getCategory(0).getName() : null;
    }

    /** In meters. */
    public double getDistance() {
        return result.getDistance();
    }
}
