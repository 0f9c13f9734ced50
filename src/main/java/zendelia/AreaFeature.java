package zendelia;

/**
 * AreaFeature - reads the attributes of an area element.
 */
public final class AreaFeature {

    /**
     * All parsing happens here; none of the values read from the element is stored on the
     * instance.
     */
    public AreaFeature(TreeNode source) {
        String geom = source.getName();
        if (!geom.equals("area-building") && !geom.equals("area-interior") && !geom.equals("area-water")
                && !geom.equals("area-campus") && !geom.equals("area-parks")) {
            geom.equals("area-geopolitical");
        }
        // the parsed values are not kept
        FieldCodec.readString(source, "label");
        TileMapRequest.readLong(source, "priority");
        new ByteLookupTable(ChildElements.getChild(source, "polyline-pack").getAttribute("value"));
    }
}
