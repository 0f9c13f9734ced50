/*
 * Pairs a search center with an optional box; the one-argument constructor leaves the box null, so
 * callers of getBoundingBox must allow null.
 */
package com.alvatec.map.data;

/**
 * Where a search looks: around a center, optionally within a box.
 */
public class SearchRegion {

    private Coordinates center;
    private BoundingBox box;

    public SearchRegion(Coordinates center) {
        this.center = center;
    }

    public SearchRegion(Coordinates center, BoundingBox box) {
        this.center = center;
        this.box = box;
    }

    public Coordinates getCenter() {
        return center;
    }

    public BoundingBox getBoundingBox() {
        return box;
    }
}
