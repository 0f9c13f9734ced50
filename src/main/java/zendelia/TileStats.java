/*
 * Single shared set of public counters. MapTileRequest increments the cache-hit, download and
 * failure counters when debugging is on.
 */
package zendelia;

public final class TileStats {
    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static TileStats instance = new TileStats();

    public int tilesReceived;
    public int tilesDownloaded;
    public int tilesFromCache;

    public int unusedCounterL;
    public int unusedCounterM;
    public int unusedCounterN;
    public int tileFailures;

    private TileStats() {
    }

    public static TileStats getInstance() {
        return instance;
    }

}
