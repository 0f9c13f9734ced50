/*
 * Abstract Request type whose subclasses must handle one GeoPoint4 point and may throw
 * IllegalStateException.
 */
package zendelia;

public abstract class AbstractResponseHandler implements com.navbuilder.nb.Request {

	protected AbstractResponseHandler() {
	}

	public abstract void handle(GeoPoint4 point) throws IllegalStateException;
}
