/*
 * Instead of handling a search result itself, hands it to the CallbackDispatcher singleton
 * together with the task and this wrapper.
 */
package zendelia;

public final class ResultDispatcher extends ListenerWrapper implements SearchListener {

	public ResultDispatcher(ResponseListener2 listener) {
		super(listener);
	}

	@Override
	public final void onResult(SearchResults5 searchResult, ActionTask search_result) {
		// 24: search result
		CallbackDispatcher.getInstance().onResult(search_result, this, 24, searchResult);
	}

}
