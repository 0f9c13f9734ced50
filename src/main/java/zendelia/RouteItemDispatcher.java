/*
 * Forwards ResultsListener results for the wrapped ResponseListener2 to the singleton
 * CallbackDispatcher with code 49 and the originating task.
 */
package zendelia;

public final class RouteItemDispatcher extends ListenerWrapper
									 implements ResultsListener {
	
    public RouteItemDispatcher(ResponseListener2 aListener) {
    	super(aListener);
    }

	/** {@inheritDoc} */
	@Override
	public final void onResults(SearchResults aResults, BaseTask task) {
		CallbackDispatcher.getInstance().onResult(task, 
			  this, 49, aResults);
	}
	
}
