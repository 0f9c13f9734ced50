/*
 * Submits a route request by passing it, with its action handler and itself, to the shared
 * CallbackDispatcher under code 21.
 */
package zendelia;

public final class LocationRequest extends ListenerWrapper implements LocationSubmitter {
	public LocationRequest(ResponseListener2 paramResponseListener2) {
		super(paramResponseListener2);
	}

	@Override
	public final void submit(BaseRouteRequest paramBaseRouteRequest, ActionHandler paramActionHandler) {
		CallbackDispatcher.getInstance().onResult(paramActionHandler, this, 21, paramBaseRouteRequest);
	}
}
