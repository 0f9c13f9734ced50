/*
 * A mutable pixel position on a MapView, given and taken by its coordinate conversions.
 */
package com.alvatec.map.data;

/**
 * A position on the map view, in pixels.
 */
public class Point {

    private int x;
    private int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
