/*
 * Incident record built on Business: road, type, severity, description, start, end and entry
 * times, length, distance, lane count and an active flag. DebugLog uses the severity to pick a pin
 * icon and the type to pick a subtitle, and copies the road into the name. toString joins six of
 * these fields with spaces.
 */
package zendelia;

public final class TrafficIncident2 extends Business
{
    private String road;
    private int type;
    private String description;
    private int severity;
    private long startTime;
    private double length;
    private long endTime;
    private double distance;
    private int lanes;
    private long entryTime;
    private boolean active = false;

    public final void setRoad(String road)
    {
        this.road = road;
    }

    public final void setEndTime(long value)
    {
        endTime = value;
    }

    /**
     * DebugLog handles -1, 0 and 1 separately; every other value gets the same icon.
     */
    public final void setSeverity(int severity)
    {
        this.severity = severity;
    }

    public final void setLanes(int lanes)
    {
        this.lanes = lanes;
    }

    public final String getDescription()
    {
        return description;
    }

    public final long getEndTime()
    {
        return endTime;
    }

    public final long getEntryTime()
    {
        return entryTime;
    }

    public final String getRoad()
    {
        return road;
    }

    public final int getSeverity()
    {
        return severity;
    }

    public final long getStartTime()
    {
        return startTime;
    }

    public final int getType()
    {
        return type;
    }

    public final double getLength()
    {
        return length;
    }

    public final void setEntryTime(long value)
    {
        entryTime = value;
    }

    public final void setLength(double value)
    {
        length = value;
    }

    public final void setDescription(String description)
    {
        this.description = description;
    }

    public final void setStartTime(long value)
    {
        startTime = value;
    }

    public final void setType(int value)
    {
        type = value;
    }

    public final void setDistance(double distance)
    {
        this.distance = distance;
    }

    @Override
    public final String toString()
    {
        // Appends road, description, severity, distance, lanes and active in that order, so "A1",
        // "Closed", 2, 1.5, 1 give "A1 Closed 2 1.5 1 false"; a null string prints as "null".
        StringBuffer buffer = new StringBuffer();
        buffer.append(road);
        buffer.append(' ');
        buffer.append(description);
        buffer.append(' ');
        buffer.append(severity);
        buffer.append(' ');
        buffer.append(distance);
        buffer.append(' ');
        buffer.append(lanes);
        buffer.append(' ');
        buffer.append(active);
        return buffer.toString();
    }
}
