/*
 * A lazily created singleton holding matchers in the order they were added. post wraps the type
 * and payload in a TypedEvent and offers it to each matcher in that order. Completion listeners
 * are not kept here; they are handed to TimeoutMonitor.
 */
package zendelia;

import java.util.Vector;

/**
 * Hands events (such as Wi-Fi scan results) to the matchers that take them, and gives
 * completion listeners a periodic tick.
 */
public final class RequestHub {

    private static RequestHub instance;

    private Vector matchers = new Vector();

    public static synchronized RequestHub getInstance() {
        if (instance == null) {
            instance = new RequestHub();
        }
        return instance;
    }

    public final void addCompletionListener(CompletionListener listener) {
        // This listener goes to TimeoutMonitor, so removeListener on this hub does not remove it.
        TimeoutMonitor.getInstance().addListener(listener);
    }

    public final synchronized void addItemMatcher(ItemMatcher matcher) {
        matchers.addElement(matcher);
    }

    public final synchronized void removeListener(Object listener) {
        matchers.removeElement(listener);
    }

    /** Offers the event to each matcher until one takes it. */
    public final void post(int type, Object payload) {
        Object[] current;
        synchronized (this) {
            // Copying under the lock lets matchers add or remove themselves during delivery
            // without holding the lock while they run. An event that no matcher takes is dropped.
            current = matchers.toArray();
        }
        TypedEvent event = new TypedEvent(type, payload);
        for (int i = 0; i < current.length; i++) {
            if (((ItemMatcher) current[i]).matches(event)) {
                return;
            }
        }
    }
}
