/*
 * Listener that receives a SearchResultSet through onResponse, on top of NBListener.
 */
package zendelia;

import com.navbuilder.nb.NBListener;

public interface ResponseListener extends NBListener {

	public void onResponse(SearchResultSet searchResult);
}
