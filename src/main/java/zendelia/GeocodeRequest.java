/*
 * Runs one geocode request at a time for a SearchResultListener2. execute marks the request busy,
 * sends the listener a start event and starts a GeocodeRequest3 worker that gets this object and
 * the listener. cancelRequest cancels that worker, and clear only resets the state. A new execute
 * is accepted only after one of those has run.
 */
package zendelia;

import com.navbuilder.nb.NBContext;

public final class GeocodeRequest extends AbstractRouteListener {

	private boolean inProgress;
	private SearchResultListener2 listener;	 
	private GeocodeRequest3 worker;

	public GeocodeRequest(SearchResultListener2 listener, NBContext context)
			throws IllegalArgumentException {

		// check for nulls...
		if (listener == null) {
			throw new IllegalArgumentException("Geocode listener cannot be null");
		}
		// The context is only checked here and is not stored; a null or invalid one rejects the
		// request at construction.
		if (context == null || !context.isValid()) {
			throw new IllegalArgumentException("Invalid Context");
		}

		this.listener = listener;
	}

	@Override
	public final void cancelRequest() {
		if (inProgress) { // query is running
			if (worker != null) {
				worker.cancel();
				worker = null;
			}
		}
		// Cleared even when nothing was running, so repeated cancels are harmless and a later
		// execute is allowed.
		inProgress = false;
	}

	@Override
	public final void execute(ReferenceRange type) throws IllegalStateException {
		if (inProgress) {
			throw new IllegalStateException("Another request is in progress");
		}

		if (type == null) {
			throw new IllegalArgumentException("Invalid input parameter");
		}

		// start with a "start" event.
		inProgress = true;
		// The start event is sent before the worker exists, so the listener sees onRequestStart
		// before any result.
		listener.onRequestStart(this);
		
		// start worker...
		worker = new GeocodeRequest3(type, this, listener);
		worker.start();
	}

	final void clear() {
		inProgress = false;
		worker = null;
	}

	@Override
	public final boolean isRequestInProgress() {
		return inProgress;
	}

}
