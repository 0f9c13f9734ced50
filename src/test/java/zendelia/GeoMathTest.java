/*
 * Checks GeoMath.distanceBearing for distance and initial bearing, passing null for the bearing
 * array when only the distance is needed. Also checks GeoMath.boundingBox for the box around a
 * point at a given radius.
 */
package zendelia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoMathTest
{
    @Test
    public void distanceAndBearingBetweenTwoCities()
    {
        // distanceBearing writes the bearing into element 0 of this array, in degrees.
        double[] bearing = new double[1];
        // Munich to Berlin: about 504 km, heading a little east of north.
        double d = GeoMath.distanceBearing(48.137, 11.575, 52.520, 13.405, bearing);
        assertEquals(504000, d, 3000);
        assertEquals(15, bearing[0], 3);
        // Across the antimeridian the short way round is taken.
        assertEquals(111300, GeoMath.distanceBearing(0, 179.5, 0, -179.5, null), 500);
    }

    @Test
    public void boundingBoxJustWestOfGreenwichKeepsItsEasternEdgeAtLowLongitudes()
    {
        // London, with the 200 miles around a point that the traffic incidents are asked for.
        double[] nw = new double[2];
        double[] se = new double[2];
        // 321868.8 m is 200 miles at 1609.344 m each. Index 1 holds longitude, about 1.45 degrees
        // either side of -0.1: -0.1 - 1.45 = -1.55 and -0.1 + 1.45 = 1.35.
        GeoMath.boundingBox(51.5, -0.1, 321868.8, nw, se);
        assertEquals(-1.55, nw[1], 0.01);
        assertEquals(1.35, se[1], 0.01);
    }
}
