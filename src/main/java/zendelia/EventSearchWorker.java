/*
 * Adds nothing to ProxPoiRequest; it only narrows the accepted query type to an event search.
 */
package zendelia;

/**
 * The "proxpoi" query that runs an event search.
 */
final class EventSearchWorker extends ProxPoiRequest {

    EventSearchWorker(EventSearchQuery query, SearchContext context) {
        super(query, context);
    }
}
