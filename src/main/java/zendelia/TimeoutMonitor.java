/*
 * A process-wide singleton that, once the first listener is added, calls onComplete on every
 * listener about once a second from a daemon Timer thread.
 */
package zendelia;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Ticks once a second and calls each listener, so that they can check their own timeouts.
 */
public final class TimeoutMonitor {

    private static TimeoutMonitor instance;

    private Vector listeners = new Vector();
    private Timer timer;

    public static synchronized TimeoutMonitor getInstance() {
        if (instance == null) {
            instance = new TimeoutMonitor();
        }
        return instance;
    }

    public final synchronized void addListener(CompletionListener listener) {
        listeners.addElement(listener);
        // The timer starts only with the first listener and first fires one second later. Being a
        // daemon, it does not keep the process alive.
        if (timer == null) {
            timer = new Timer("TimeoutMonitor", true);
            timer.schedule(new TimerTask() {
                public void run() {
                    tick();
                }
            }, 1000L, 1000L);
        }
    }

    private void tick() {
        Object[] current;
        synchronized (this) {
            // The list is copied under the lock and the listeners are called outside it. A
            // listener may therefore add listeners during onComplete without blocking or
            // disturbing the loop.
            current = listeners.toArray();
        }
        for (int i = 0; i < current.length; i++) {
            ((CompletionListener) current[i]).onComplete();
        }
    }
}
