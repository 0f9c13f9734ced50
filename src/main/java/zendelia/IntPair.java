/*
 * Holds a mutable width and height, both 0 until they are set.
 */
package zendelia;

public final class IntPair {
    private int width;
    private int height;

    public final void setWidth(final int width) {
        this.width = width;
    }

    public final void setHeight(final int height) {
        this.height = height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }
}
