package zendelia;

import com.navbuilder.nb.RequestListener;

/**
 * Listener interface for objects to report asynchronous results and errors to.
 */
public interface DataListener extends RequestListener {

	/**
	 * Callback method used to report results to the caller.
	 *
	 * @param result   The result object
	 * @param metadata The metadata associated with the result
	 */
	void onResultReceived(PacketCodec result, TileFetcher metadata);

	/**
	 * Callback method used to report requesting errors to the caller.
	 *
	 * @param exception The object associated with the failure
	 */
	void onError(MapSource exception);
}
