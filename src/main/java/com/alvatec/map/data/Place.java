/*
 * Ties a Business to a MapLocation that wraps the business's own place query. The constructors
 * share that query, and setLocation installs the new location's query in the business, so both
 * stay over the same data.
 */
package com.alvatec.map.data;

import com.alvatec.location.Location;

import zendelia.Business;
import zendelia.PlaceQuery;

/**
 * A named place and its location.
 */
public class Place {

    private Business business;
    private MapLocation location;

    public Place() {
        this(new Business());
    }

    public Place(String name, MapLocation location) {
        // The business takes the given location's query, but getLocation then returns a new
        // MapLocation over it, not the object passed in.
        this(new Business(name, location.getInternalObject()));
    }

    /** A point place at a device location. */
    public Place(Location position) {
        this();
        MapLocation point = new MapLocation();
        // Copies only latitude and longitude from the fix; accuracy, time and the other fields are
        // dropped.
        point.getInternalObject().setLatLon(position.getLatitude(), position.getLongitude());
        setLocation(point);
    }

    /** A place of the engine, such as a route end or a search result. */
    public Place(Business business) {
        this.business = business;
        // A business without place info gets an empty query, so a location always has a query
        // behind it.
        PlaceQuery query = business.getPlaceInfo();
        if (query == null) {
            query = new PlaceQuery();
            business.setPlaceInfo(query);
        }
        this.location = new MapLocation(query);
    }

    public String getName() {
        return business.getName();
    }

    public void setName(String name) {
        business.setName(name);
    }

    public MapLocation getLocation() {
        return location;
    }

    public void setLocation(MapLocation location) {
        this.location = location;
        business.setPlaceInfo(location.getInternalObject());
    }

    /** The engine's place behind this one. */
    public Business getInternalObject() {
        return business;
    }
}
