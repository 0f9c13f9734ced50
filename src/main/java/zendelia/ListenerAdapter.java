/*
 * Turns network fix callbacks into CallbackDispatcher results, tagging a fix with 61 and an error
 * with 62, the error code boxed as an Integer.
 */
package zendelia;

/**
 * Posts the fixes and errors of a network location to the main thread, where the
 * NetworkFixDispatcher hands them on.
 */
public final class ListenerAdapter extends ListenerWrapper implements NetworkFixListener {

    public ListenerAdapter(ResponseListener2 listener) {
        super(listener);
    }

    public final void onFix(PositionFix fix, ResponseHandler2 handler) {
        CallbackDispatcher.getInstance().onResult(handler, this, 61, fix);
    }

    public final void onFixError(int errorCode, ResponseHandler2 handler) {
        CallbackDispatcher.getInstance().onResult(handler, this, 62, new Integer(errorCode));
    }
}
