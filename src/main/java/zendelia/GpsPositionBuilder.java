/*
 * Builds a detached "gps" node from a fix, each field written by a separate helper in a fixed
 * order.
 */
package zendelia;

/**
 * Writes a GPS fix as a "gps" node: position, heading, speed, time and accuracy.
 */
public final class GpsPositionBuilder {

    private GpsPositionBuilder() {
    }

    public static XmlNode build(GpsFix2 fix) {
        XmlNode gps = new XmlNode("gps");
        CountryInfo.putDouble(gps, "lat", fix.getLatitude());
        CountryInfo.putDouble(gps, "lon", fix.getLongitude());
        // Heading, speed and accuracy are narrowed from double to float, keeping about seven
        // significant digits; latitude and longitude stay double.
        LogChannel.writeFloat(gps, "heading", (float) fix.getHeading());
        LogChannel.writeFloat(gps, "speed", (float) fix.getSpeed());
        TileMapRequest.writeLongField(gps, "time", fix.getTime());
        LogChannel.writeFloat(gps, "accuracy", (float) fix.getVerticalAccuracy());
        return gps;
    }
}
