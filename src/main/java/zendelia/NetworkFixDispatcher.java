package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

/**
 * On the main thread, gives a network location's fix (event 61) or error (62) to its listener;
 * the request's other events go as usual.
 */
public final class NetworkFixDispatcher extends RequestEventDispatcher {

    public NetworkFixDispatcher(NetworkFixListener listener) {
        super(listener);
    }

    @Override
    public final void onResult(Request request, int event, NBException error, int progress, Object data) {
        if (event == 61) {
            ((NetworkFixListener) listener).onFix((PositionFix) data, (ResponseHandler2) request);
        } else if (event == 62) {
            ((NetworkFixListener) listener).onFixError(((Integer) data).intValue(), (ResponseHandler2) request);
        } else {
            super.onResult(request, event, error, progress, data);
        }
    }
}
