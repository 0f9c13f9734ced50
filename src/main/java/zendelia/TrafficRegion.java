/*
 * Describes one traffic-covered stretch of a maneuver. The constructor reads location, start and
 * length from the node and places the region on the whole route. Speeds, color, type and distance
 * are set later through setters, and updateDelay turns the speed against the free-flow speed into
 * the seconds lost. Equality and hashing use only the location and the maneuver index.
 */
package zendelia;

/**
 * A stretch of a maneuver that traffic data covers: its location code, where it starts on the
 * maneuver and how long it is, and the speeds the traffic flow gives it.
 */
public final class TrafficRegion {

    private String location;
    private double offset;
    private double length;
    private double startDistance;
    private int maneuverIndex;
    private double speed;
    private double freeFlowSpeed;
    private double currentSpeed;
    private double delayValue;
    private double distance;
    private String color = "";
    private int version;
    private int type;
    private String category = "";

    /** From a "traffic-region" node (location, start and length on the maneuver in meters). */
    public TrafficRegion(TreeNode node, double distanceFromStart, int maneuverIndex) {
        this.location = FieldCodec.readStringOrEmpty(node, "location");
        this.offset = LogChannel.readFloat(node, "start");
        this.length = LogChannel.readFloat(node, "length");
        // Route distance of the region's start: for a maneuver starting 1200 m into the route and
        // a start of 350 m, this is 1550 m.
        this.startDistance = distanceFromStart + offset;
        this.maneuverIndex = maneuverIndex;
    }

    /** Regions are the same when they cover the same location on the same maneuver. */
    public final boolean equals(Object other) {
        return other instanceof TrafficRegion && ((TrafficRegion) other).location.equals(location)
                && ((TrafficRegion) other).maneuverIndex == maneuverIndex;
    }

    public final int hashCode() {
        // Uses the same two fields as equals, so equal regions hash alike.
        return location.hashCode() * 31 + maneuverIndex;
    }

    public final String getLocation() {
        return location;
    }

    /** Where the region starts on its maneuver. */
    public final double getOffset() {
        return offset;
    }

    public final double getSortKey() {
        // Same value as getOffset.
        return offset;
    }

    public final double getLength() {
        return length;
    }

    public final double getStartDistance() {
        return startDistance;
    }

    public final double getSpeed() {
        return speed;
    }

    public final void setSpeed(double speed) {
        this.speed = speed;
    }

    public final double getFreeFlowSpeed() {
        return freeFlowSpeed;
    }

    public final void setFreeFlowSpeed(double speed) {
        this.freeFlowSpeed = speed;
    }

    public final double getCurrentSpeed() {
        return currentSpeed;
    }

    public final void setCurrentSpeed(double speed) {
        this.currentSpeed = speed;
    }

    /** Seconds lost in the region. */
    public final double getDelayValue() {
        return delayValue;
    }

    public final void setDelayValue(double delay) {
        this.delayValue = delay;
    }

    /** The delay from the speed against the free flow speed. */
    public final void updateDelay() {
        // currentSpeed is overwritten with speed on every call, whatever it held before.
        currentSpeed = speed;
        // Travel time at the speed minus travel time at free flow, never below 0. It is 0 when
        // either speed is 0 or less, which also avoids a division by zero. Example: length 500 and
        // speed 10 against free flow 25 give 50 - 20 = 30.
        delayValue = speed > 0 && freeFlowSpeed > 0 ? Math.max(0.0, length / speed - length / freeFlowSpeed) : 0.0;
    }

    public final void setColor(String color) {
        this.color = color;
    }

    public final String getColor() {
        return color;
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final String getCategory() {
        return category;
    }

    /** The length of traffic ahead that this region ends. */
    public final void setDistance(double distance) {
        this.distance = distance;
    }

    public final double getDistance() {
        return distance;
    }
}
