/*
 * Search options whose scheme field the constructor sets to "event" after the base constructor has
 * run.
 */
package zendelia;

/**
 * The options of an event search around a position ("event" scheme).
 */
public final class EventSearchQuery extends SearchOptions {

    public EventSearchQuery(GeoCoordinate origin) {
        super(origin);
        scheme = "event";
    }
}
