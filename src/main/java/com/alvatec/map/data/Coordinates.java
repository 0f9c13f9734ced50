/*
 * A mutable latitude and longitude pair in degrees.
 */
package com.alvatec.map.data;

/**
 * A geographic position in degrees.
 */
public class Coordinates {

    private double latitude;
    private double longitude;

    public Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Concatenation formats each double with Double.toString, so 40.5 and -73.25 print as
     * 40.5,-73.25, but 0.00001 prints as 1.0E-5.
     */
    public String toString() {
        return latitude + "," + longitude;
    }
}
