/*
 * Plain record of public fields for scores, costs, timing and a position fix, with no behaviour of
 * its own.
 */
package zendelia;

public final class RouteSummary
{
    public String provider;
    public float minimumScore;
    public float maximumScore;
    public float minimumCost;
    public float maximumCost;
    public String label;
    public long timestamp;
    public long expiry;
    public long sequenceNumber;
    public float latitude;
    public float longitude;
    public float altitude;
    public float bearing;
    public float heading;
    public float speed;
    public float horizontalSpeed;
    public float climbRate;
    public float accuracy;
    public float verticalAccuracy;
    public int satelliteCount;
    public float pitch;
    public float roll;
    public long durationMillis;
    public long distanceMeters;
    

    {
        // The four score and cost bounds start at -1, while every other field keeps its default
        // zero or null.
        minimumScore = -1F;
        maximumScore = -1F;
        minimumCost = -1F;
        maximumCost = -1F;
    }
}
