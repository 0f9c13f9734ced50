package zendelia;

/**
 * Notified of a network location request's position fix or error code.
 */
public interface NetworkFixListener extends com.navbuilder.nb.RequestListener {

	void onFix(PositionFix fix, ResponseHandler2 handler);

	void onFixError(int errorCode, ResponseHandler2 handler);
}
