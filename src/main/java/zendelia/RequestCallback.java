package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

/**
 * Receives the outcome of a Request; each callback also carries the listener that should be
 * told.
 */
public interface RequestCallback {
	void onCompleted(Request nbBaseRequest, ResponseListener2 responseListener2,
			int statusCode);

	void onProgress(Request nbBaseRequest,
			ResponseListener2 responseListener2, int statusCode, int percent);

	void onError(Request nbBaseRequest,
			ResponseListener2 responseListener2, int statusCode,
			NBException exp);

	void onResult(Request nbBaseRequest,
			ResponseListener2 responseListener2, int statusCode, Object response);
}
