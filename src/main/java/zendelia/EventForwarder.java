/*
 * Passes local search results and their request to the shared CallbackDispatcher, tagged with type
 * 16, instead of calling the wrapped listener itself.
 */
package zendelia;

public final class EventForwarder extends ListenerWrapper implements LocalSearchCallback
{

	public EventForwarder(ResponseListener2 listener) {
		super(listener);
	}

	public final void onLocalSearchResult(AbstractResultSet results, LocalSearchRequest request) {
		RequestCallback dispatcher = CallbackDispatcher.getInstance();
		dispatcher.onResult(request, this, 16, results);
	}
}
