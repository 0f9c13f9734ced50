/*
 * Wraps a coordinate with value equality, so two anchors at the same latitude and longitude are
 * equal.
 */
package com.valtevo.me.shared.events;

import com.valtevo.trax.shared.shape.Coord;

/**
 * Anchors an event at a point (x = latitude, y = longitude).
 */
public class PointAnchor {

    private Coord point;

    public PointAnchor(Coord point) {
        this.point = point;
    }

    public Coord getPoint() {
        return this.point;
    }

    @Override
    public int hashCode() {
        // Mixes the bit patterns of latitude and longitude, then folds the 64-bit result into an
        // int by xoring its two halves.
        long bits = Double.doubleToLongBits(this.point.getLat()) * 31 + Double.doubleToLongBits(this.point.getLon());
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        // point must not be null here or in hashCode.
        return obj instanceof PointAnchor && ((PointAnchor) obj).point.getLat() == this.point.getLat()
                && ((PointAnchor) obj).point.getLon() == this.point.getLon();
    }
}
