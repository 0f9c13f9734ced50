/*
 * Stores two corners as given, in any order; MapView.zoomToBoundingBox sorts them into north,
 * south, east and west.
 */
package com.alvatec.map.data;

/**
 * Two opposite corners of an area.
 */
public class BoundingBox {

    private Coordinates point1;
    private Coordinates point2;

    public BoundingBox(Coordinates point1, Coordinates point2) {
        this.point1 = point1;
        this.point2 = point2;
    }

    public Coordinates getPoint1() {
        return point1;
    }

    public Coordinates getPoint2() {
        return point2;
    }
}
