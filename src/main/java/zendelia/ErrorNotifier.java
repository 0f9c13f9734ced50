/*
 * Runnable that passes the request's stored error code to its listener and does nothing when no
 * listener is set.
 */
package zendelia;

final class ErrorNotifier implements Runnable {
	private LocationRequestBase request;

	ErrorNotifier(LocationRequestBase request) {
		this.request = request;
	}

	@Override
	public final void run() {
		if (request.listener != null) {
			request.listener.onLocationError(request.errorCode);
		}
	}
}
