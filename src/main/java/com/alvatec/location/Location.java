/*
 * Holds one location fix as plain fields plus a bit mask of which fields are set. The setters
 * never touch the mask, so whoever fills a fix must also call setValid.
 */
package com.alvatec.location;

/**
 * A location fix. getValid tells which fields hold values: 1|2 latitude and longitude, 4
 * altitude, 8 heading, 0x10 speed, 0x20 GPS time, 0x40 satellites, 0x80 accuracy.
 */
public class Location {

    private double latitude;
    private double longitude;
    private int accuracy;
    private int altitude;
    private int heading;
    private float horizontalVelocity;
    private long gpsTime;
    private int numberOfSatellites;
    /**
     * Bits as in the class comment. For example 0x83 (1|2|0x80) means latitude, longitude and
     * accuracy hold values and the other fields are not set.
     */
    private int valid;

    public Location() {
    }

    /**
     * Copies every field, the valid mask included, so the copy reports the same set fields. All
     * fields are primitives, so later changes to either object do not reach the other.
     */
    public Location(Location other) {
        latitude = other.latitude;
        longitude = other.longitude;
        accuracy = other.accuracy;
        altitude = other.altitude;
        heading = other.heading;
        horizontalVelocity = other.horizontalVelocity;
        gpsTime = other.gpsTime;
        numberOfSatellites = other.numberOfSatellites;
        valid = other.valid;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** Horizontal accuracy in meters. */
    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public int getHeading() {
        return heading;
    }

    public void setHeading(int heading) {
        this.heading = heading;
    }

    public float getHorizontalVelocity() {
        return horizontalVelocity;
    }

    public void setHorizontalVelocity(float velocity) {
        this.horizontalVelocity = velocity;
    }

    /** Seconds since the GPS epoch (1980-01-06). */
    public long getGpsTime() {
        return gpsTime;
    }

    public void setGpsTime(long gpsTime) {
        this.gpsTime = gpsTime;
    }

    public int getNumberOfSatellites() {
        return numberOfSatellites;
    }

    public void setNumberOfSatellites(int count) {
        this.numberOfSatellites = count;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }
}
