package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

/**
 * Receives the request, the event id, an error, the progress and a result object.
 */
public interface ResponseListener2 {
    void onResult(Request request, int eventId, NBException error, int progress, Object data);
}
