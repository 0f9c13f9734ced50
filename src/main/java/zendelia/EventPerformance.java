/*
 * Couples one piece of content with a list of time windows that is only appended to and read by
 * index.
 */
package zendelia;

import java.util.Vector;

/**
 * An event at a place: its content and the times it is performed.
 */
public final class EventPerformance {

    private PoiMetadata content;
    /**
     * Starts with room for one window; getPerformance throws ArrayIndexOutOfBoundsException for an
     * index outside 0 to getPerformanceCount minus one.
     */
    private Vector performances = new Vector(1);

    public EventPerformance(PoiMetadata content) {
        this.content = content;
    }

    public final PoiMetadata getContent() {
        return content;
    }

    public final void addPerformance(TimeWindow performance) {
        performances.addElement(performance);
    }

    public final int getPerformanceCount() {
        return performances.size();
    }

    public final TimeWindow getPerformance(int index) {
        return (TimeWindow) performances.elementAt(index);
    }
}
