/*
 * A mutable record whose public fields the caches change directly. The constructor stamps
 * creation, last access and sort key with one current time, and leaves the counters and timeout at
 * zero and persistent at false. A new entry therefore does not expire until expiryTimeout is set.
 */
package zendelia;

/**
 * One cached value under its key, with the times and counters the caches keep for it. An
 * expiryTimeout of 0 or less means the entry does not expire.
 */
public class CacheEntry {

    public String key;
    public Object value;
    public boolean persistent;
    public long timestamp;
    public int accessCount;
    public long expiryTimeout;
    public long lastAccessTime;
    public int hitCount;
    public long sortKey;

    public CacheEntry(String key, Object value) {
        this.key = key;
        this.value = value;
        this.timestamp = System.currentTimeMillis();
        this.lastAccessTime = timestamp;
        this.sortKey = timestamp;
    }
}
