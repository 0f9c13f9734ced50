package zendelia;

import com.navbuilder.nb.RequestListener;

/**
 * Listener notified when a <code>LocationSource</code> starts and finishes.
 */
public interface RouteListener3 extends RequestListener {

	/**
	 * Called when the given source has started.
	 *
	 * @param source the source that has started
	 */
	void onStarted(LocationSource source);

	/**
	 * Called when the given source has finished.
	 *
	 * @param source the source that has finished
	 */
	void onFinished(LocationSource source);

}
