package zendelia;

public final class MapViewConfig {
    public MapViewConfig(TreeNode child) {
        // A null child skips parsing entirely.
        if (child != null) {
            // Parse the map view fields; the values are not kept.
            new GeoPoint(ChildElements.requireChild(child, "point"));
            new VectorMapInfo(
                    ChildElements.requireChild(child, "vector-map"));
            LogChannel.readFloat(child, "scale");
            LogChannel.readFloat(child, "rotation");
        }
    }
}
