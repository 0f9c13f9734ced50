package zendelia;

/**
 * Notified of route position fixes and index updates for a handler.
 */
public interface RouteListener2 extends com.navbuilder.nb.RequestListener {

	void onRouteStep(PositionFix fix, ResponseHandler2 handler);

	void onRouteIndexed(int index, ResponseHandler2 handler);
}
