package zendelia;

/**
 * This class implements a point.
 */
public final class GeoPoint {
  /** Latitude of this point. */
  public double latitude = -999.0;
  /** Longitude of this point. */
  public double longitude = -999.0;

  public GeoPoint() {
  }

  /**
   * Reads the "lat" and "lon" values of the node; the no-argument constructor leaves both at
   * -999.0, which marks them as unset.
   */
  public GeoPoint(TreeNode n) {
    latitude = CountryInfo.getDouble(n, "lat");
    longitude = CountryInfo.getDouble(n, "lon");
  }

  public static XmlNode toPointRecord(GeoPoint2 point) {
    XmlNode node = new XmlNode("point");
    CountryInfo.putDouble(node, "lat", point.getLatitude());
    CountryInfo.putDouble(node, "lon", point.getLongitude());
    return node;
  }
}
