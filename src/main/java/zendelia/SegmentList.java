/*
 * Ordered list of FuelSettings entries in a Vector. addSegment appends entries, and they are read
 * back by index, so a bad index throws from elementAt.
 */
package zendelia;

import java.util.Vector;

/**
 * SegmentList - The SegmentList class which holds all segment information.
 */

final public class SegmentList extends Business {
    private Vector segments = new Vector();

    public SegmentList() {
    }

    final public FuelSettings getSegment(int index)
            throws IndexOutOfBoundsException {
        return ((FuelSettings) segments.elementAt(index));
    }

    final public void addSegment(FuelSettings entry) {
        segments.addElement(entry);
    }

    final public int getSegmentCount() {
        return segments.size();
    }
}
