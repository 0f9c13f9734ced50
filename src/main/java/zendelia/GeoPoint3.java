/*
 * Plain mutable latitude/longitude pair that serializes to an XmlNode named point, storing each
 * coordinate as its raw IEEE 754 bit pattern so the exact double round-trips.
 */
package zendelia;

public final class GeoPoint3 {
    public double latitude;
    public double longitude;

    public GeoPoint3(final double lat, final double lon) {
        latitude = lat;
        longitude = lon;
    }

    public final XmlNode toJson() {
        final XmlNode jsonObject = new XmlNode("point");
        ScoreSummary.writeLong(jsonObject, "lat", Double.doubleToLongBits(latitude));
        ScoreSummary.writeLong(jsonObject, "lon", Double.doubleToLongBits(longitude));
        return jsonObject;
    }
}
