package zendelia;

/**
 * Adds no behaviour to ProxPoiRequest and passes its options and context straight through.
 */
final class PlainRequest extends ProxPoiRequest {
    PlainRequest(final SearchOptions searchOptions, final SearchContext searchContext) {
        super(searchOptions, searchContext);
    }
}
