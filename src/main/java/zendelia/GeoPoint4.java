/*
 * Stores a latitude and longitude pair that is fixed at construction. The scale is set to 1.0f,
 * and no shown code changes it, so getScale always returns 1.0f.
 */
package zendelia;

public final class GeoPoint4 {
    private double latitude;
    private double longitude;
    private float scale;

    public GeoPoint4(final double latitude, final double longitude) {
        this.scale = 1.0f;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final float getScale() {
        return this.scale;
    }
}
