/*
 * Runs one authentication request at a time. onEvent rejects a second request or a null query,
 * wraps the query in an AuthWorker that reports back here, tells the listener it started and
 * starts the worker. handleResponse passes the worker's result to the ResponseHandler3 and signals
 * completion, and any exception there becomes an error callback with code 66.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

public final class AuthRequest extends RequestTask implements
        ResultListener {
    private AuthWorker authenticator;

    public AuthRequest(ResponseHandler3 responseHandler, Request handler) {
        super(responseHandler, handler);
    }

    @Override
    public final void handleResponse(BaseRequest r, TreeNode responseNode) {
        try {
            // The flag is cleared before the callbacks, so a listener that starts a new request
            // from inside them is not rejected by onEvent.
            inProgress = false;
            ((ResponseHandler3)listener).onResponse(authenticator.getResult(),
                    this);
            listener.onRequestComplete(this);
        } catch (Exception ex) {
            DebugLog.logMessage("Internal Exception on Auth Handling", 8388608L, (byte) 2);
            DebugLog.logMessage(ex.getMessage(), 8388608L, (byte) 2);
            listener.onRequestError(new NBException(66, ex), this);
        }
    }

    @Override
    public final void onEvent(AuthenticationQuery nbAuthenticationRequest) {
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        } else if (nbAuthenticationRequest == null) {
            throw new IllegalArgumentException("Invalid input parameter");
        }
        authenticator = new AuthWorker(nbAuthenticationRequest, this);
        this.inProgress = true;
        this.listener.onRequestStart(this);
        authenticator.start();
    }

    @Override
    public final void cancelRequest() {
        if (inProgress) {
            inProgress = false;
            authenticator.cancel();
        }
    }
}
