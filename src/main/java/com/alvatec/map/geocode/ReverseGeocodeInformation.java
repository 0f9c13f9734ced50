/*
 * Wraps the MapLocation built from a reverse geocode result so ReverseGeocodeListener can receive
 * it; it only holds that location and returns it.
 */
package com.alvatec.map.geocode;

import com.alvatec.map.data.MapLocation;

/**
 * The place a reverse geocode found: its location with the area name.
 */
public class ReverseGeocodeInformation {

    private MapLocation location;

    public ReverseGeocodeInformation(MapLocation location) {
        this.location = location;
    }

    public MapLocation getMapLocation() {
        return location;
    }
}
