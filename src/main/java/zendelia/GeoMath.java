/*
 * Provides static spherical geometry and, separately, a Fibonacci countdown object; the two share
 * no state. The static methods take degrees and normalise angles through the private wrap, clamp
 * and shift helpers. From there they compute the initial bearing and distance, a bounding box, and
 * the Mercator projection in both directions. An instance climbs the Fibonacci sequence in its
 * constructor to the first value at or above a limit, then next() walks back down until isAtEnd().
 */
package zendelia;

public class GeoMath
{
  private int prevFib;
  private int currFib;

  private GeoMath(){}

  /**
   * For a limit of 10 the pairs (curr, prev) go (1,1), (2,1), (3,2), (5,3), (8,5), (13,8),
   * stopping at 13; a limit of 1 or less skips the loop, so isAtEnd() is already true.
   */
  public GeoMath (int a_nLimit) {
    // start at the beginning of the fib sequence
    prevFib = 1;
    currFib = 1;

    // iterate through fib numbers until we've reached or exceeded
    // the limit value
    while (currFib < a_nLimit) {
      currFib += prevFib;
      prevFib = currFib - prevFib;
    }
  }

  /**
   * Returns the angular separation times r and, unless bearing is null, writes the initial bearing
   * in degrees in [0, 360) to bearing[0]; identical points return 0 and leave bearing untouched.
   * Example: (0,0) to (0,45) has dlon π/4 and cosDLat 0, so the bearing is 90; the sine term is
   * 0.7071, atan(0.7071/0.7071) = π/4, giving r·π/4.
   */
  public static double distanceBearing(double lat1, double lon1, double lat2, double lon2, double[] bearing)
  {
    lat1 = Math.toRadians(lat1);
    lon1 = Math.toRadians(lon1);
    lat2 = Math.toRadians(lat2);
    lon2 = Math.toRadians(lon2);
    double dist, bear;
    double r = 6378155.0;

    lat1 = wrapRadians(lat1);
    lat2 = wrapRadians(lat2);
    lon1 = wrapTwoPi(lon1);
    lon2 = wrapTwoPi(lon2);

    double dlat = lat2 - lat1;
    double dlon = lon2 - lon1;

    if (dlat == 0.0 && dlon == 0.0) { // point is self
       dist = 0.0;
       bear = 0.0;
    }
    else { // figure out location relative to 180 degrees
       // longitude
       if (dlon >= 0.0) {
          // dlon starts in (-2π, 2π) and is folded into [-π, π] to take the shorter way round:
          // 350° to 10° gives -340°, which becomes +20°.
          if (dlon > Math.PI
          && dlon <= (Math.PI * 2)) {
             dlon -= (Math.PI * 2);
          }
       }
       else { // dlon < 0.0
          if (dlon > -(Math.PI * 2)
          && dlon < -Math.PI) {
             dlon += (Math.PI * 2);
          }
       }

       // determine initial bearing from source to destination
       if (dlon == 0.0) { // on the same longitude
          if (dlat > 0.0) bear = 0.0;
          else if (dlat < 0.0) bear = Math.PI;
          else bear = 0.0; // dlat == 0.0 (on the same location)
       }
       else {
          double cosDLat = (Math.cos(lat1) * Math.tan(lat2) -
                           Math.sin(lat1) * Math.cos(dlon)) / Math.sin(dlon);

          // cosDLat is the bearing's cotangent, from tan(bearing) = sin dlon / (cos lat1 tan lat2
          // - sin lat1 cos dlon); near zero its reciprocal would blow up, so the bearing is set
          // straight to due east or due west.
          if (cosDLat > -0.00001 && cosDLat < 0.00001) {
             if (dlon > 0.0) bear = Math.PI / 2.0;
             else if (dlon < 0.0) bear = (Math.PI * 3.0) / 2.0;
             else bear = 0.0;
          }
          else {
             // atan yields (-π/2, π/2); the sign tests move it into [0, 2π): mixed signs of
             // bearing and dlon add π, both negative add 2π, and an exact 0 stays 0.
             bear = FdlibmMath.atan(1.0 / cosDLat);
             if ((bear > 0.0 && dlon > 0.0)) ;
             else if ((bear > 0.0 && dlon < 0.0)
                   || (bear < 0.0 && dlon > 0.0)) {
                bear += Math.PI;
             }
             else if (bear < 0.0 && dlon < 0.0) {
                bear += (Math.PI * 2.0);
             }
          }
       }

       if (dlon == 0.0) {
          dist = dlat >= 0.0 ? dlat : -dlat;
       }
       else {
          // By the spherical sine rule this is the sine of the angular separation; atan(s/√(1-s²))
          // turns it back into an angle, and the branches keep it non-negative.
          double hvsind = Math.sin(dlon) * Math.cos(lat2) / Math.sin(bear);
          if (hvsind >= 0.0) {
             dist = FdlibmMath.atan(hvsind / Math.sqrt(1.0 - (hvsind * hvsind)));
          }
          else {
             dist = -FdlibmMath.atan(hvsind / Math.sqrt(1.0 - (hvsind * hvsind)));
          }
       }
       dist *= r;
       if(bearing != null)
          bearing[0] = Math.toDegrees(bear);
    }

    return dist;
  }

  /**
   * Writes latitudes to index 0 and longitudes to index 1 in degrees, nw for north-west and se for
   * south-east, each offset by distMeters/2/r radians, with latitude capped at ±90. With lat 10°,
   * lon -10° and an offset of 0.1 rad, the latitudes are 15.73 and 4.27; the longitude wraps to
   * 350°, and 344.27 and 355.73 shift to -15.73 and -4.27.
   */
  public static void boundingBox(double lat, double lon, double distMeters, double[] nw, double[] se)
  {
    lat = Math.toRadians(lat);
    lon = Math.toRadians(lon);
    double h1;
    double r   = 6366197.7236758135;

    double d = distMeters / 2.0;
    d = d / r;

    h1 = lat + d;

    h1 = Math.toDegrees(h1);
    if (h1 > 90.0) h1 = 90.0;
    double y1  = h1;

    h1 = lat - d;

    h1 = Math.toDegrees(h1);
    if (h1 < -90.0) h1 = -90.0;

    double y2  = h1;
    nw[0]= y1;
    se[0]= y2;
    lon = wrapTwoPi(lon);

    double x1  = lon - d;

    x1  = shiftByTwoPi(x1);
    x1  = Math.toDegrees(x1);

    double x2  = lon + d;

    x2  = shiftByTwoPi(x2);
    x2  = Math.toDegrees(x2);

    nw[1]= x1;
    se[1]= x2;
  }

  /**
   * tx[0] gets the longitude in radians wrapped to [-π, π); ty[0] gets ln(sec ψ + tan ψ) of the
   * clamped latitude.
   */
  public static void toMercator(double psi, double longitude, double[] tx, double[] ty)
  {
    longitude = wrapPi(Math.toRadians(longitude));
    psi = clampMercatorLat(Math.toRadians(psi));
    double y1  = (1.0 / Math.cos(psi)) + Math.tan(psi);
    y1 = FdlibmMath.log(y1);
    tx[0] = longitude;
    ty[0] = y1;
  }

  /**
   * Inverts toMercator: x and y are clamped to [-π, π], longitude comes back in degrees and
   * latitude as atan(sinh y) in degrees; a null output array is skipped.
   */
  public static void fromMercator(double x, double y, double[] psi, double[] longitude)
  {
    double lon = clampRadians(x);
    double lat = clampRadians(y);

    if(longitude != null)
    {
      lon = Math.toDegrees(lon);
      longitude[0] = lon;
    }
    if(psi != null)
    {
      lat = FdlibmMath.sinh(lat);
      lat = FdlibmMath.atan(lat);
      lat = Math.toDegrees(lat);
      psi[0] = lat;
    }
  }

  /**
   * Repeats distanceBearing's bearing steps but returns radians in [0, 2π), with 0 for identical
   * points; rc1, rc2 and rc3 hold 0, π and π/2.
   */
  public static double bearing(double lat1, double lon1, double lat2, double lon2)
  {
    lat1 = Math.toRadians(lat1);
    lon1 = Math.toRadians(lon1);
    lat2 = Math.toRadians(lat2);
    lon2 = Math.toRadians(lon2);

    double x, y, z;
    double rc1 = 0.0;// radians
    double rc2 = Math.PI;// radians
    double rc3 = Math.PI/2.0;// radians

    lat1 = wrapRadians(lat1);
    lat2 = wrapRadians(lat2);
    lon1 = wrapTwoPi(lon1);
    lon2 = wrapTwoPi(lon2);

    x = lat2 - lat1;
    y = lon2 - lon1;

    if (x == rc1 && y == rc1) { // point is self
       z = rc1;
    }
    else { // figure out location relative to 180 degrees
       // longitude
       if (y >= rc1) {
          if (y > rc2 && y <= (rc2 * 2)) {
             y -= (rc2 * 2);
          }
       }
       else { // y < rc1
          if (y > -(rc2 * 2) && y < -rc2) {
             y += (rc2 * 2);
          }
       }

       // determine initial bearing from source to destination
       if (y == rc1) { // on the same longitude
          if (x > rc1) z = rc1;
          else if (x < rc1) z = rc2;
          else z = rc1; // x == rc1 (on the same location)
       }
       else {
          double cosDLat = (Math.cos(lat1) * Math.tan(lat2) -
                           Math.sin(lat1) * Math.cos(y)) / Math.sin(y);

          if (cosDLat > -0.00001 && cosDLat < 0.00001) {
             if (y > rc1) z = rc3;
             else if (y < rc1) z = (rc2 * 1.5);
             else z = rc1;
          }
          else {
             z = FdlibmMath.atan(1.0 / cosDLat);
             if ((z > rc1 && y > rc1)) ;
             else if ((z > rc1 && y < rc1)
                   || (z < rc1 && y > rc1)) {
                z += rc2;
             }
             else if (z < rc1 && y < rc1) {
                z += (rc2 * 2);
             }
          }
       }
    }
    return z;
  }

  private static double wrapRadians(double a)
  {
    while(a < -Math.PI)
      a += (Math.PI * 2);
    while(a > Math.PI)
      a -= (Math.PI * 2);
    return a;
  }

  private static double wrapTwoPi(double b)
  {
    while(b < 0.0)
      b += (Math.PI * 2);
    while(b >= (Math.PI * 2))
      b -= (Math.PI * 2);
    return b;
  }

  private static double clampRadians(double x)
  {
    if(x < -Math.PI)
      x = -Math.PI;
    if(x > Math.PI)
      x = Math.PI;
    return x;
  }

  public static double clampMercatorLat(double y)
  {
    double d = 1.5533430342749537;// mercator clip
    while(y < -d)
      y = -d;
    while(y > d)
      y = d;
    return y;
  }

  public static double wrapPi(double x)
  {
    while(x < -Math.PI)
      x+=(Math.PI * 2);
    while(x >= Math.PI)
      x-=(Math.PI * 2);
    return x;
  }

  /**
   * Moves by at most one turn, so only inputs within one turn of [-π, π] end up inside it.
   */
  private static double shiftByTwoPi(double x)
  {
    double d2 = Math.PI;// 180 degrees
    double d3 = Math.PI * 2;// 360 degrees

    if(x < -d2)
      x += d3;
    else
    if(d2 < x)
      x -= d3;
    return x;
  }

  /**
   * Starting from 13, the calls to next() return 8, 5, 3, 2 and 1, after which this is true.
   */
  public boolean isAtEnd ()
  {
    return (currFib <= 1);
  }

  // steps the fib sequence back by one
  public int next () {
    prevFib = (currFib - prevFib);  // prevFib becomes the number before it
    currFib = (currFib - prevFib);  // currFib takes prevFib's old value

    return ( currFib );
  }


}
