/*
 * The public view of a server route: its ends, bounding box, length, time, traffic delay,
 * maneuvers, error code and id; getInternalObject gives the engine object behind it.
 */
package com.alvatec.map.route;

import com.alvatec.map.data.BoundingBox;
import com.alvatec.map.data.ManeuverList;
import com.alvatec.map.data.Place;

/**
 * A route the server found: its ends, length, time, maneuvers and id.
 */
public interface RouteInformation {

    BoundingBox getBoundingBox();

    /** The delay from traffic. */
    double getDelay();

    Place getOrigin();

    Place getDestination();

    /** In meters. */
    double getDistance();

    /** In seconds. */
    double getTime();

    ManeuverList getManeuverList();

    short getRouteError();

    byte[] getRouteID();

    Object getInternalObject();

    boolean hasMoreResults();
}
