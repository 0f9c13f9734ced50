package zendelia;

import java.util.Enumeration;
import java.util.Hashtable;

public class TimedCache {
	private int cellInfoReading;
	public int evictionCount;

	/**
	 * Evicts entries until there is room for one more below getMaxEntries, then stores the new
	 * entry keyed by "posX$posY". posZ is not part of the key.
	 */
	public void store(RoutePoint cellInfo) {
		int maxReadings = settings.getMaxEntries();

		while (entries.size() > maxReadings - 1) {
			long oldestTime = System.currentTimeMillis();
			long fallbackTime = oldestTime;
			Enumeration keys = entries.keys();
			Object oldestKey = null;
			Object fallbackKey = null;

			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				RoutePoint value = (RoutePoint) entries.get(key);

				// Unused and in-use entries are aged separately; the oldest of each is kept.
				// Bit 0 of flags marks an entry as in use; entries with the bit clear are
				// preferred for eviction.
				if ((value.flags & 1) == 0) {
					if (oldestKey == null || value.time < oldestTime) {
						oldestTime = value.time;
						oldestKey = key;
					}
				} else if (fallbackKey == null || value.time < fallbackTime) {
					fallbackTime = value.time;
					fallbackKey = key;
				}
			}

			// if all of the cellInfo's are being used, use the oldest
			// used one instead. In this case, must decrease the number
			// of readings being used, since we are trashing an entry
			// that is still in use!
			if (oldestKey == null) {
				oldestKey = fallbackKey;
			}

			if (oldestKey != null) {
				RoutePoint oldest = (RoutePoint) entries.get(oldestKey);

				// cellInfoReading counts in-use entries, so evicting one of them lowers the count.
				if ((oldest.flags & 1) != 0) {
					cellInfoReading--;
				}

				entries.remove(oldestKey);
				evictionCount++;

				if (Debug.LOG_TILES) {
					EventLogger.logDiscardedTile(
							oldest.posX, oldest.posY, oldest.posZ);
				}
			}
		}

		// Okay, room for our cellInfo information now!
		int latHash = cellInfo.posX;
		int lonHash = cellInfo.posY;
		String key = latHash + "$" + lonHash;
		cellInfo.time = System.currentTimeMillis();
		// A newly stored entry starts out marked in use and stamped with the current time.
		cellInfo.flags = 1;
		entries.put(key, cellInfo);

		if (Debug.LOG_TILES) {
			EventLogger.logReceiveTile(
					cellInfo.posX, cellInfo.posY, cellInfo.posZ);
		}
	}

	public Hashtable getEntries() {
		return entries;
	}

	// Route map tiles kept, keyed by "posX$posY"; at most 64.
	private CacheSettings settings = new CacheSettings(64);
	private Hashtable entries = new Hashtable();
}
