/*
 * A lazily created singleton that maps each in-flight query to its last reported progress.
 * dispatch delivers a result only while the query is registered, and removes it in the same step.
 * So a result that arrives after unregister is dropped, and a second dispatch for the same query
 * is ignored.
 */
package zendelia;

import java.util.Hashtable;

/**
 * Keeps the queries whose replies are arriving, tells each its progress, and delivers its reply
 * unless the query was cancelled in the meantime.
 */
public final class RequestDispatcher {

    private static RequestDispatcher instance;

    private Hashtable inFlight = new Hashtable();

    public static synchronized RequestDispatcher getInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    public final void register(float progress, AsyncQuery query) {
        // Registering the same query again replaces its stored progress.
        inFlight.put(query, Float.valueOf(progress));
        query.onProgress(progress);
    }

    public final void dispatch(RequestResult result, AsyncQuery query) {
        if (inFlight.remove(query) != null) {
            query.processResult(result);
        }
    }

    public final void unregister(AsyncQuery query) {
        inFlight.remove(query);
    }
}
