/*
 * A view over an engine PlaceQuery: every getter and setter goes straight to the query. The query
 * is held, not copied, so a Place built on the same query sees each change.
 */
package com.alvatec.map.data;

import zendelia.PlaceQuery;

/**
 * A location on the map: its coordinates, type (4 a point) and, once known, its area name.
 */
public class MapLocation {

    private PlaceQuery query;

    public MapLocation() {
        // Starts from a new, empty query.
        this(new PlaceQuery());
    }

    public MapLocation(PlaceQuery query) {
        this.query = query;
    }

    public void setType(int type) {
        query.setType(type);
    }

    public int getType() {
        return query.getType();
    }

    public double getLatitude() {
        return query.getLatitude();
    }

    public double getLongitude() {
        return query.getLongitude();
    }

    public void setLatitude(double latitude) {
        query.setLatitude(latitude);
    }

    public void setLongitude(double longitude) {
        query.setLongitude(longitude);
    }

    public String getAreaName() {
        return query.getAreaName();
    }

    public void setAreaName(String areaName) {
        query.setAreaName(areaName);
    }

    /** The engine's place query behind this location. */
    public PlaceQuery getInternalObject() {
        // Returns the held query itself, so changes made to it show through this object.
        return query;
    }
}
