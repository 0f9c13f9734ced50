package zendelia;

public class CountryInfo
{
    private String drivingSide;
    private String countryCode;

    public CountryInfo()
    {
    }


    /**
     * Reads the "code" and "driving-side" fields of the node.
     */
    public CountryInfo(TreeNode node)
    {
        this.countryCode = FieldCodec.readStringOrEmpty(node, "code");
        this.drivingSide = FieldCodec.readStringOrEmpty(node, "driving-side");
    }


    /**
     * Retrieve the double value of the named attribute.
     *
     * @param name the name of the attribute
     *
     * @return the double representation of the named attribute
     *
     */
    public static double getDouble(TreeNode node, String name)
    {
        // The attribute holds the raw 64-bit pattern of the double, so a value round-trips exactly
        // only when written with putDouble.
        return Double.longBitsToDouble(ScoreSummary.readLong(node, name));
    }


    /**
     * Set the double value of the named attribute.
     *
     * @param name the name of the attribute
     * @param value the double value
     *
     */
    public static void putDouble(XmlNode node, String name, double value)
    {
        // Stores Double.doubleToLongBits, which maps every NaN to one single pattern.
        ScoreSummary.writeLong(node, name, Double.doubleToLongBits(value));
    }


    public final boolean isDrivingRight()
    {
        // Only "R" or "r" counts as right-hand driving. This needs an instance built from a node;
        // the no-argument constructor leaves drivingSide null.
        return this.drivingSide.equalsIgnoreCase("R");
    }
}
