/*
 * Relays the start and finish of a LocationSource to the shared CallbackDispatcher as codes 51 and
 * 52, with itself as sender and no action handler.
 */
package zendelia;

public final class TrackingRequest extends ListenerWrapper implements RouteListener3 {
	public TrackingRequest(ResponseListener2 paramResponseListener2) {
		super(paramResponseListener2);
	}

	@Override
	public final void onStarted(LocationSource paramLocationSource) {
		CallbackDispatcher.getInstance().onResult(null, this, 51, paramLocationSource);
	}

	@Override
	public final void onFinished(LocationSource paramLocationSource) {
		CallbackDispatcher.getInstance().onResult(null, this, 52, paramLocationSource);
	}
}
