/*
 * Holds a latitude and longitude set once at construction and exposes them through GeoCoordinate,
 * reporting source type 1 for every instance.
 */
package zendelia;

public class GeoPoint2 implements GeoCoordinate {
    private double latitude;

    private double longitude;

    public GeoPoint2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public short getSourceType() {
        return 1;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
