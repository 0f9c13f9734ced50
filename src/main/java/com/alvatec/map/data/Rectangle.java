/*
 * Stores a pixel rectangle as its left, top, width and height, with setters and getters. It offers
 * overlap, containment and point tests that all work on the same four values, and a copy that is
 * independent of this one.
 */
package com.alvatec.map.data;

/**
 * A rectangle in pixels given by its top left corner, width and height.
 */
public class Rectangle {

    private int left;
    private int top;
    private int width;
    private int height;

    public Rectangle() {
    }

    public Rectangle(int left, int top, int width, int height) {
        set(left, top, width, height);
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void set(int left, int top, int width, int height) {
        // No checks are made, so negative sizes are stored as given and the tests below simply
        // compare the resulting edges.
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public void set(Rectangle r) {
        set(r.left, r.top, r.width, r.height);
    }

    /** Whether the two rectangles share any area. */
    public boolean intersects(int x, int y, int w, int h) {
        // Touching edges don't count: 0,0 10x10 against 10,0 5x5 gives false because 10 < 10
        // fails.
        return x < left + width && left < x + w && y < top + height && top < y + h;
    }

    public boolean intersects(Rectangle r) {
        return intersects(r.left, r.top, r.width, r.height);
    }

    /** Whether the given rectangle lies wholly inside this one. */
    public boolean contains(int x, int y, int w, int h) {
        // Edges are inclusive, so a rectangle contains itself: 0,0 10x10 contains 0,0 10x10 but
        // not 1,0 10x10.
        return x >= left && y >= top && x + w <= left + width && y + h <= top + height;
    }

    public boolean isPointInRectangle(int x, int y) {
        // The right and bottom edges are excluded: for 0,0 10x10, the point 9,9 is inside and 10,5
        // is not.
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    public Rectangle makeClone() {
        // A new object with the same four values, so changing the copy leaves this one unchanged.
        return new Rectangle(left, top, width, height);
    }

    public String toString() {
        return "[" + left + "," + top + " " + width + "x" + height + "]";
    }
}
