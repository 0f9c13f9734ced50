/*
 * An immutable point: latitude, longitude and name, set once in the constructor and exposed as
 * public final fields.
 */
package zendelia;

/**
 * One end of a pair event: a point and its name.
 */
public class Waypoint {

    public final double latitude;
    public final double longitude;
    public final String name;

    public Waypoint(double latitude, double longitude, String name) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
    }
}
