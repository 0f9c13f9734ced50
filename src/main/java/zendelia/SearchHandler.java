/*
 * Package-private request type that passes its options and listener unchanged to ProxPoiRequest.
 */
package zendelia;

/* package */
final class SearchHandler extends ProxPoiRequest
{
    SearchHandler(SearchOptions searchOptions, SearchContext listener)
    {
        super(searchOptions, listener);
    }
}
