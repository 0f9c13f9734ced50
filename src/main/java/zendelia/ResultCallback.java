package zendelia;

import com.navbuilder.nb.BaseListener;

/**
 * Callback for search results.
 */
public interface ResultCallback extends BaseListener {

	/**
	 * Receives the results together with the task that produced them.
	 */
	public void onResult(SearchResults results, BaseTask task);
}
