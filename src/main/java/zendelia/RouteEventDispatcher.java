/*
 * Wraps a ResponseListener2 and forwards each SearchResultListener2 result, with its request and
 * this wrapper, to the singleton CallbackDispatcher under code 14.
 */
package zendelia;

public final class RouteEventDispatcher extends ListenerWrapper
								         implements SearchResultListener2 {

    
    /**
     * @param aListener the wrapped listener
     */
    public RouteEventDispatcher(ResponseListener2 aListener) {
    	super(aListener);
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSearchResult(SearchResults2 aResults, AbstractRouteListener request) {
		  CallbackDispatcher.getInstance().onResult(
				  request, this, 14, aResults);
	  }
}
