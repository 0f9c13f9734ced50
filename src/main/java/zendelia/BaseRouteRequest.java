/*
 * Abstract base for route requests; each subclass supplies the route request as a TrackLayer.
 */
package zendelia;

public abstract class BaseRouteRequest extends SearchResults6 {

	protected BaseRouteRequest() {
	}
	
	public abstract TrackLayer getRequest();

}
