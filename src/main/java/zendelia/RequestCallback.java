package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.ServiceRequest;

/**
 * Receives the outcome of a ServiceRequest; each callback also carries the listener that should be
 * told.
 */
public interface RequestCallback {
	void onCompleted(ServiceRequest nbBaseRequest, ResponseListener2 responseListener2,
			int statusCode);

	void onProgress(ServiceRequest nbBaseRequest,
			ResponseListener2 responseListener2, int statusCode, int percent);

	void onError(ServiceRequest nbBaseRequest,
			ResponseListener2 responseListener2, int statusCode,
			NBException exp);

	void onResult(ServiceRequest nbBaseRequest,
			ResponseListener2 responseListener2, int statusCode, Object response);
}
