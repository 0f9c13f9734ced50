package zendelia;

public final class ResourceHolder extends SearchOptions {
    public ResourceHolder(GeoCoordinate geoCoordinate, String s) {
        super(geoCoordinate);
        resourceName = s;
        // Each holder starts with an AllTypeFilter as its resources, whatever the name.
        resources = new AllTypeFilter();
    }
}
