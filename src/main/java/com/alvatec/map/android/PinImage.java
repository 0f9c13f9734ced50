/*
 * Holds a pin bitmap and its tip offset in the bitmap's own pixels; a 40x60 image with tip 20,60
 * puts its bottom center on the location.
 */
package com.alvatec.map.android;

import android.graphics.Bitmap;

/**
 * The image of a pin and the point of it (its tip) that sits on the pin's location.
 */
public class PinImage {

    private Bitmap image;
    private int tipX;
    private int tipY;

    public PinImage(Bitmap image, int tipX, int tipY) {
        this.image = image;
        this.tipX = tipX;
        this.tipY = tipY;
    }

    public Bitmap getImage() {
        return image;
    }

    public int getTipX() {
        return tipX;
    }

    public int getTipY() {
        return tipY;
    }

    public int getWidth() {
        // Both sizes come from the bitmap, which must not be null.
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
