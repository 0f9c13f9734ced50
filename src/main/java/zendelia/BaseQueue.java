/*
 * A bounded FIFO of BaseRecords; every method locks the instance, so producers and consumers on
 * different threads each see whole steps.
 */
package zendelia;

import java.util.Vector;

/**
 * A first-in first-out queue of records that refuses records beyond its capacity.
 */
public class BaseQueue {

    private Vector items;
    private int capacity;

    public BaseQueue(int capacity) {
        this.capacity = capacity;
        // The Vector starts at the capacity and the size never exceeds it, so it never has to
        // grow.
        this.items = new Vector(capacity);
    }

    /** Returns false, and keeps nothing, when the queue is full. */
    public synchronized boolean add(BaseRecord record) {
        if (items.size() >= capacity) {
            return false;
        }
        items.addElement(record);
        return true;
    }

    /** The oldest record, or null when the queue is empty. */
    public synchronized BaseRecord next() {
        if (items.isEmpty()) {
            return null;
        }
        BaseRecord record = (BaseRecord) items.elementAt(0);
        // Removing index 0 shifts every remaining element, so next takes time in proportion to the
        // size.
        items.removeElementAt(0);
        return record;
    }

    public synchronized int size() {
        return items.size();
    }
}
