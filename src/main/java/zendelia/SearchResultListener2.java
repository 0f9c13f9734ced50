/*
 * Listener contract that receives search results together with the AbstractRouteListener passed
 * along with them.
 */
package zendelia;

// 用于回调通知搜索结果
public interface SearchResultListener2 extends com.navbuilder.nb.RequestListener {
    void onSearchResult(SearchResults2 results, AbstractRouteListener handler);
}
