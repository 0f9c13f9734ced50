/*
 * Both callbacks default to doing nothing, so an implementer such as ResultDispatcher overrides
 * only onResult and leaves onResults empty.
 */
package zendelia;

import com.navbuilder.nb.NBListener;

/**
 * Receives search results: summary results of an action task, or result pages of a search task.
 * A listener overrides the kind it takes.
 */
public interface SearchListener  extends NBListener {
	public default void onResult(SearchResults5 searchResult, ActionTask action) {
	}

	public default void onResults(SearchResults results, BaseTask task) {
	}
}
