/*
 * Extends a business with an append-only list of events, read back by index in the order added,
 * from 0 to getEventCount minus one.
 */
package zendelia;

import java.util.Vector;

/**
 * A place where events take place, with the events.
 */
public final class EventPlace extends Business {

    private Vector events = new Vector(1);

    public final void addEvent(EventPerformance event) {
        events.addElement(event);
    }

    public final int getEventCount() {
        return events.size();
    }

    public final EventPerformance getEvent(int index) {
        return (EventPerformance) events.elementAt(index);
    }
}
