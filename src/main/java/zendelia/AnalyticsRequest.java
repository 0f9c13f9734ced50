/*
 * Builds search options at the given origin and keeps the attribute list in the inherited writer
 * field.
 */
package zendelia;

/**
 * The options of an analytics event about a position: its scheme and attributes.
 */
public class AnalyticsRequest extends SearchOptions {

    public AnalyticsRequest(GeoCoordinate origin, FilterList attributes) {
        super(origin);
        this.writer = attributes;
    }
}
