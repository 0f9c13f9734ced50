package zendelia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoMathTest
{
    @Test
    public void distanceAndBearingBetweenTwoCities()
    {
        double[] bearing = new double[1];
        // Munich to Berlin: about 504 km, heading a little east of north.
        double d = GeoMath.distanceBearing(48.137, 11.575, 52.520, 13.405, bearing);
        assertEquals(504000, d, 3000);
        assertEquals(15, bearing[0], 3);
        // Across the antimeridian the short way round is taken.
        assertEquals(111300, GeoMath.distanceBearing(0, 179.5, 0, -179.5, null), 500);
    }
}
