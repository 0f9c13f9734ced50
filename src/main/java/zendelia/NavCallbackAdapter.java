/*
 * Adapts AsyncQuery callbacks for a query of type "nav" onto a RouteRequest2 callback, forwarding
 * each event with its request. The request body is filled from the stored RouteRequestParams
 * through MessageDispatcher.
 */
package zendelia;

import com.navbuilder.nb.NBException;

public final class NavCallbackAdapter extends AsyncQuery {

	private RouteRequestParams agent;

	private RouteRequest2 callback;

	public NavCallbackAdapter(final RouteRequestParams routeAgent, final RouteRequest2 callback) {
		this.agent = routeAgent;
		this.callback = callback;
	}

	@Override
	public final void onStart(BaseRequest request) {
		callback.handleCancelled(request);
	}

	@Override
	public final void onProgress(BaseRequest request, int progress) {
		callback.handleProgress(request, progress);
	}

	@Override
	public final void onError(BaseRequest request, NBException exception) {
		callback.handleError(request, exception);
	}

	/**
	 * parseRoute runs before handleComplete, so the callback already holds the parsed route when
	 * completion is reported.
	 */
	@Override
	public final void onResponse(BaseRequest request, TreeNode response) {
		callback.parseRoute(response);
		callback.handleComplete(request, response);
	}

	/**
	 * Body construction is handed entirely to MessageDispatcher, using the parameters given at
	 * construction.
	 */
	@Override
	public final void fillRequest(XmlNode body) {
		MessageDispatcher.dispatch(agent, body);
	}

	@Override
	public final void onComplete(BaseRequest request) {
		callback.handleTimeout(request);
	}

	@Override
	protected final String getType() {
		return "nav";
	}

}
