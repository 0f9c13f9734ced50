/*
 * Holds one traffic flow record read from an XML element. Location, color, speed and free-flow
 * speed come from attributes, while version and type are supplied by the caller; none of them
 * change afterwards.
 */
package zendelia;

public final class TrafficFlow
{

  public TrafficFlow(TreeNode ixmlelement, int version, int type)
  {
    this.version = version;
    this.type = type;
    location = FieldCodec.readStringOrEmpty(ixmlelement, "location");
    color = FieldCodec.readStringOrEmpty(ixmlelement, "color");
    speed = CountryInfo.getDouble(ixmlelement, "speed");
    freeFlowSpeed = CountryInfo.getDouble(ixmlelement, "free-flow-speed");
  }

  public final double getSpeed()
  {
    return speed;
  }

  public final String getLocation()
  {
    return location;
  }

  public final int getType()
  {
    return type;
  }

  public final int getVersion()
  {
    return version;
  }

  public final String getDescription()
  {
    // A nonzero version reads as new and a nonzero type as realtime, so version 0 with type 1
    // gives "old realtime"; the historical text keeps a trailing space.
    return (version != 0 ? "new " : "old ") + (type != 0 ? "realtime" : "historical ");
  }

  public final String getColor()
  {
    return color;
  }

  public final double getFreeFlowSpeed()
  {
    return freeFlowSpeed;
  }

  @Override
  public final String toString()
  {
    return new StringBuffer().append(location).append(' ').append(color).append(' ').append(speed).append(' ').append(freeFlowSpeed).append(' ').append(version).append(' ').append(type).toString();
  }

  private int version;
  private int type;
  private String location;
  private String color;
  private double speed;
  private double freeFlowSpeed;
}
