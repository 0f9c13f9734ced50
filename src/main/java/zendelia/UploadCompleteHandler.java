package zendelia;

/**
 * Internal wrapper for an upload complete listener callback notification call.
 */
public final class UploadCompleteHandler
		extends ListenerWrapper
		implements UploadListener {

	/**
	 * The constructor method.
	 *
	 * @param listener The listener to be wrapped
	 */
	public UploadCompleteHandler(ResponseListener2 listener) {
		super(listener);
	}

	@Override
	public final void uploadComplete(
			String id, int size, AbstractRequest request) {
		// id must not be null, because new String(id) then throws NullPointerException before
		// dispatch.
		CallbackDispatcher.getInstance().onResult(
				request, this,
				85,
				new String(id));
	}
}
