package zendelia;

import com.navbuilder.nb.RequestListener;

/**
 * Callback interface used to asynchronously report upload completions.
 */
public interface UploadListener extends RequestListener {

	/**
	 * Notification of completion of upload to server.
	 *
	 * @param id      ID of upload assigned by server
	 * @param size    Size of upload
	 * @param request upload request
	 */
	void uploadComplete(String id, int size, AbstractRequest request);
}
