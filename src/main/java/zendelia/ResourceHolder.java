/*
 * SearchOptions built from a coordinate and a scheme string, with an AllTypeFilter as writer.
 */
package zendelia;

public final class ResourceHolder extends SearchOptions {
    public ResourceHolder(GeoCoordinate geoCoordinate, String s) {
        super(geoCoordinate);
        scheme = s;
        writer = new AllTypeFilter();
    }
}
