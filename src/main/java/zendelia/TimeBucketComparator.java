/*
 * Orders TimedEntry items for HeapSorter2 relative to the moment accept starts the sort. Entries
 * in different ten-minute age buckets are ordered by timestamp, oldest first. Entries in the same
 * bucket are ordered by priority, and by timestamp when priorities tie.
 */
package zendelia;

import java.util.Vector;

final class TimeBucketComparator implements ItemComparator, VectorCallback {

    private long lastSortTime;

    @Override
    public final void accept(Vector items) {
        // One reference time is taken per sort, so every comparison in that pass buckets against
        // the same instant.
        lastSortTime = System.currentTimeMillis();
        HeapSorter2.sort(items, this);
    }

    // Items are grouped into ten-minute age buckets; within a bucket lower priority sorts first.
    @Override
    public final int compare(Object left, Object right) {
        TimedEntry leftBucket = (TimedEntry) left;
        TimedEntry rightBucket = (TimedEntry) right;
        long leftGroup = (lastSortTime - leftBucket.timestamp) / 600000L;
        long rightGroup = (lastSortTime - rightBucket.timestamp) / 600000L;

        if (leftGroup == rightGroup) {
            if (leftBucket.priority < rightBucket.priority) {
                return -1;
            }

            // When priorities are equal, the older entry sorts first, and equal timestamps return
            // 1.
            return (leftBucket.priority > rightBucket.priority) || (leftBucket.timestamp >= rightBucket.timestamp) ? 1 : -1;
        }

        return leftBucket.timestamp < rightBucket.timestamp ? -1 : 1;
    }
}
