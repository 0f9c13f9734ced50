/*
 * Pairs a place with a style number. The style only picks the image name, and the title is read
 * from the place on each call, so renaming or replacing the place changes the label.
 */
package com.alvatec.map.android;

import com.alvatec.map.data.Place;

/**
 * A pin on the map: a place, shown by an image of the pin's style, with the place name as title
 * and an optional subtitle in its label.
 */
public class Pin {

    private int style;
    private Place place;
    private PinImage pinImage;
    private String subTitle;

    public Pin(int style, Place place) {
        this.style = style;
        this.place = place;
    }

    public PinImage getPinImage() {
        return pinImage;
    }

    /** Returns whether the image was taken. */
    public boolean setPinImage(PinImage pinImage) {
        // Every image is taken; the result is always true.
        this.pinImage = pinImage;
        return true;
    }

    /** The image in respak.zip that shows this style: red for a destination (4), else blue. */
    public String getImageName() {
        return style == 4 ? "pin_red.png" : "pin_blue.png";
    }

    public String getTitle() {
        // Null when there is no place; otherwise the place's current name.
        return place == null ? null : place.getName();
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }
}
