/*
 * Holds one entry limit, fixed when the settings are made and only read afterwards.
 */
package zendelia;

/**
 * How many entries a timed cache keeps.
 */
public final class CacheSettings {

    private int maxEntries;

    public CacheSettings(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    public final int getMaxEntries() {
        return maxEntries;
    }
}
