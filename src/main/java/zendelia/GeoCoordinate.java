/*
 * Lets searches take either kind of position through one type, read as latitude, longitude and a
 * source tag.
 */
package zendelia;

/**
 * A position a search starts from: a point (source type 1) or a GPS fix (2).
 */
public interface GeoCoordinate {

    short getSourceType();

    double getLatitude();

    double getLongitude();
}
