/*
 * Pairs a timestamp with a priority in two public mutable fields, with no ordering logic of its
 * own.
 */
package zendelia;

/**
 * An entry sorted by age bucket, then by priority.
 */
public class TimedEntry {

    public long timestamp;
    public int priority;

    public TimedEntry(long timestamp, int priority) {
        this.timestamp = timestamp;
        this.priority = priority;
    }
}
