/*
 * Extends GeoCoordinate with motion, time and accuracy; the default getSourceType returns getType,
 * so an implementation supplies only getType.
 */
package zendelia;

/**
 * A GPS fix as the engine and the protocol see it.
 */
public interface GpsFix2 extends GeoCoordinate {

    /** 2, a GPS fix. */
    short getType();

    default short getSourceType() {
        return getType();
    }

    double getSpeed();

    double getHeading();

    long getTime();

    double getClimbRate();

    double getTurnRate();

    double getVerticalAccuracy();
}
