/*
 * Passes its request factory and data source to AsyncTaskQueue; the two-argument form supplies
 * false for the read flag.
 */
package zendelia;

public final class DefaultRequestContext extends AsyncTaskQueue {
    public DefaultRequestContext(RequestFactory session, DataSource mgr) {
        this(session, mgr, false);
    }

    public DefaultRequestContext(RequestFactory session, DataSource mgr, boolean read) {
        super(session, mgr, read);
    }
}
