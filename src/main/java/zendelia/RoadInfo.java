/*
 * Reads a road element once, in the constructor, and only reports it afterwards. A missing name
 * reads as empty, and the two flags come from whether their child elements exist. The country
 * stays null unless a "country" child is present.
 */
package zendelia;

/**
 * A road of a maneuver as the route reply describes it: its name (primary), the sign or place it
 * leads toward (secondary), whether the maneuver crosses it or goes straight on, and its country.
 */
public final class RoadInfo {

    /**
     * The names start empty so that a null node still gives non-null names.
     */
    private String primary = "";
    private String secondary = "";
    private boolean crossing;
    private boolean straight;
    private String country;

    /** A null node gives a road with no name. */
    public RoadInfo(TreeNode node) {
        if (node != null) {
            primary = FieldCodec.readStringOrEmpty(node, "primary");
            secondary = FieldCodec.readStringOrEmpty(node, "secondary");
            crossing = ChildElements.hasChild(node, "crossing");
            straight = ChildElements.hasChild(node, "straight");
            TreeNode countryNode = ChildElements.getChild(node, "country");
            country = countryNode == null ? null : FieldCodec.readStringOrEmpty(countryNode, "code");
        }
    }

    public final String getPrimary() {
        return primary;
    }

    public final String getSecondary() {
        return secondary;
    }

    public final boolean isCrossing() {
        return crossing;
    }

    public final boolean isStraight() {
        return straight;
    }

    /** The country code of the road, or null when the reply gives none. */
    public final String getCountryInfo() {
        return country;
    }

    public final boolean isCountryUnknown() {
        // True only when a country child was present but its code read as empty. A road with no
        // country child gives false.
        return country != null && country.length() == 0;
    }
}
