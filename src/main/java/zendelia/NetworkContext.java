package zendelia;

import com.navbuilder.nb.Abortable;

import java.util.Vector;

/**
 * The network layer's state: the transport settings, and the workers that are aborted when the
 * SDK context goes.
 */
public final class NetworkContext {

    private static NetworkContext instance;

    private ServiceConfig settings = new ServiceConfig();
    private Vector workers = new Vector();

    public static synchronized NetworkContext getInstance() {
        if (instance == null) {
            instance = new NetworkContext();
        }
        return instance;
    }

    public final ServiceConfig getSettings() {
        return settings;
    }

    public final synchronized void register(Abortable worker) {
        workers.addElement(worker);
    }

    /** Aborts outside the lock: an abort takes the request queue's locks, whose holder may be registering here. */
    public final void abortAll() {
        Vector aborted;
        synchronized (this) {
            aborted = workers;
            workers = new Vector();
        }
        for (int i = 0; i < aborted.size(); i++) {
            ((Abortable) aborted.elementAt(i)).abort((short) 0);
        }
    }
}
