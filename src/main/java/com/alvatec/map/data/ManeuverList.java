/*
 * Wraps a raw Vector of Maneuver objects, with the route id bytes and the RouteInformation that
 * supplies the bounding box MapView.showRouteLayer zooms to.
 */
package com.alvatec.map.data;

import com.alvatec.map.route.RouteInformation;

import java.util.Vector;

/**
 * The maneuvers of a route, in order, with the route's id.
 */
public class ManeuverList {

    private Vector maneuvers;
    private byte[] routeId;
    private RouteInformation route;

    public ManeuverList(Vector maneuvers, byte[] routeId, RouteInformation route) {
        this.maneuvers = maneuvers;
        this.routeId = routeId;
        this.route = route;
    }

    public int getNumberOfManeuvers() {
        return maneuvers.size();
    }

    public Maneuver getManeuver(int index) {
        // Casts each element, so the Vector must hold only Maneuver objects; an index outside 0 to
        // size-1 throws from Vector.elementAt.
        return (Maneuver) maneuvers.elementAt(index);
    }

    public byte[] getRouteID() {
        return routeId;
    }

    /** The area the route covers. */
    public BoundingBox routeBoundingBox() {
        return route.getBoundingBox();
    }
}
