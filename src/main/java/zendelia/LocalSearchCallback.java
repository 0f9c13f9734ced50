/*
 * Adds a callback for local search results to RequestListener.
 */
package zendelia;

import com.navbuilder.nb.RequestListener;

public interface LocalSearchCallback extends RequestListener {
    void onLocalSearchResult(AbstractResultSet abstractResultSet, LocalSearchRequest localSearch);
}
