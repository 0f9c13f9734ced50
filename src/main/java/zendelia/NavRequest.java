/*
 * Wraps an AsyncRequestHandler so Wi-Fi and other network entries can be collected and sent as one
 * request. The constructor chains the caller's listener through a NetworkFixDispatcher and a
 * ListenerAdapter into the handler. If either argument or the context's internal ContextWrapper is
 * null, it returns early and request stays null. In that case cancelRequest and startRequest do
 * nothing, and isRequestInProgress returns false. Entries accumulate in a NetworkInfoList created
 * on the first non-null entry, and startRequest passes that list to the handler's onResponse.
 */
package zendelia;

import com.navbuilder.nb.NBContext;
import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.common.NBIRequest;

/**
 * NavRequest - request wrapper that collects parameters with addParameter()
 * and setParameters() and sends them with startRequest().
 */

public final class NavRequest implements NBIObject, NBIRequest {
    private NetworkInfoList requestParams;
    private ResponseHandler2 request;
    private ContextWrapper internalContext = null;

    public NavRequest(NBIContext context, NetworkLocationListener listener) {
        super();

        // Returning early leaves the object usable but inert rather than throwing.
        if (context == null || listener == null) {
            return;
        }

        internalContext = (ContextWrapper) context.getInternalObject();
        if (internalContext == null) {
            return;
        }

        NetworkFixDispatcher l = new NetworkFixDispatcher(listener);
        NBContext f = ContextWrapper.getNBContext();
        ListenerAdapter t = new ListenerAdapter(l);
        if (t == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        } else if (f == null || !f.isValid()) {
            throw new IllegalArgumentException("Invalid Context");
        }
        request = new AsyncRequestHandler(t);
    }

    /**
     * The trace log receives its own WifiAccessPoint instance, separate from the one stored in the
     * parameters.
     */
    public final void addParameter(String name, int value) {
        // Each call adds a new access point entry to the parameter list.
        setParameters(new WifiAccessPoint(name, value));

        if (Debug.traceEnabled) {
            EventLogger.logWifiRequest(new WifiAccessPoint(name, value));
        }
    }

    public final void setParameters(KeyedEntry e) {
        if (e != null) {
            // The list is created with the first non-null entry; null entries are ignored.
            if (requestParams == null) {
                requestParams = new NetworkInfoList(e);
            } else {
                requestParams.add(e);
            }
        }
    }

    @Override
    public final void cancelRequest() {
        if (request != null) {
            request.cancelRequest();
        }
    }

    @Override
    public final Object getInternalObject() {
        // Exposes the handler, which is null when construction returned early.
        return request;
    }

    @Override
    public final boolean isRequestInProgress() {
        return request != null && request.isRequestInProgress();
    }

    @Override
    public final void startRequest() {
        // Nothing is sent until at least one entry exists. The list is never cleared, so a second
        // call sends the same entries again, plus any added since.
        if (request != null && requestParams != null) {
            request.onResponse(requestParams);

            if (Debug.traceEnabled) {
                EventLogger.logCellIdRequests(requestParams);
            }
        }
    }
}
