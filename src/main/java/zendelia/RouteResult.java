/*
 * Gives read access to a computed route: its start and end points, and per-segment instructions,
 * maneuvers, times, distances, durations and toll flags. It also exposes totals, segment and leg
 * counts, the route ID and an error code.
 */
package zendelia;

public interface RouteResult {
    Business getStartPoint();
    Business getEndPoint();
    String getInstruction(int index, int tense, DirectionResources res);
    FormattedTextList getManeuver(int index, boolean detailed, DirectionResources res, boolean previous);
    NavigationState getSegment(int index);
    long getSegmentTime(int index);
    double getSegmentDistance(int index);
    long getSegmentDuration(int index);
    boolean isSegmentToll(int index);
    short getRouteError();
    byte[] getRouteID();
    double getTotalDistance();
    int getSegmentCount();
    GeoPoint2[] getSegments();
    int getLegCount();
}
