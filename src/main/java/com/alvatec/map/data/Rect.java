/*
 * Holds a mutable pixel rectangle that can be reset to empty, copied from another one and tested
 * against a box for overlap.
 */
package com.alvatec.map.data;

/**
 * A changeable rectangle in pixels; an empty one has no area.
 */
public class Rect {

    private int x;
    private int y;
    private int width;
    private int height;

    public void clear() {
        setRect(0, 0, 0, 0);
    }

    public void setRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setRect(Rect r) {
        setRect(r.x, r.y, r.width, r.height);
    }

    public boolean intersects(int x, int y, int w, int h) {
        // Edges are open: for 0,0 10x10, a box starting at x 10 misses, and a zero or negative
        // width or height never intersects.
        return width > 0 && height > 0 && x < this.x + width && this.x < x + w && y < this.y + height && this.y < y + h;
    }
}
