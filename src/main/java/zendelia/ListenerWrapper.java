package zendelia;

import com.navbuilder.nb.NBException;

/** ListenerWrapper wraps a ResponseListener2 and provides a single interface for developer use.
 */

public class ListenerWrapper implements ResponseListener2 {

    private ResponseListener2 wrapped;

    protected ListenerWrapper(ResponseListener2 listener) {
        // The listener is not null-checked, so a null one fails on the first onResult.
        wrapped = listener;
    }

    /**
     *  Forwards the result to the wrapped listener.
     */
    @Override
    public final void onResult(com.navbuilder.nb.Request request, int type, NBException exception, int eventType, Object eventData) {

        wrapped.onResult(request, type, exception, eventType, eventData);
    }

    /**
     * Each callback posts its own event code: start 5, cancelled 6, progress 7, timed out 8,
     * complete 9, error 10. Start, cancel, timeout and completion all go through onCompleted and
     * differ only by this code.
     */
    public void onRequestCancelled(com.navbuilder.nb.Request mapRequest) {
        // post a message saying we are cancelled. 
        CallbackDispatcher.getInstance().onCompleted(mapRequest, this, 6);
    }

    public void onRequestComplete(com.navbuilder.nb.Request mapRequest) {
        // post a message saying we completed successfully. 
        CallbackDispatcher.getInstance().onCompleted(mapRequest, this, 9);
    }

    public void onRequestError(NBException aNBException, com.navbuilder.nb.Request mapRequest) {
        // post a message saying we ran into an error. 
        CallbackDispatcher.getInstance().onError(mapRequest, this, 10, aNBException);
    }

    public void onRequestProgress(int arg0, com.navbuilder.nb.Request mapRequest) {
        // post a message with the progress. 
        CallbackDispatcher.getInstance().onProgress(mapRequest, this, 7, arg0);
    }

    public void onRequestStart(com.navbuilder.nb.Request mapRequest) {
        // post a message saying we are about to run. 
        CallbackDispatcher.getInstance().onCompleted(mapRequest, this, 5);
    }

    public void onRequestTimedOut(com.navbuilder.nb.Request mapRequest) {
        // post a message saying we timed out. 
        CallbackDispatcher.getInstance().onCompleted(mapRequest, this, 8); 
    }

}
