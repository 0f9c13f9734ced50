/*
 * Holds CacheEntry objects in a Hashtable by key. Entries expire when they are read, and a save
 * that finds the table full trims it. The sorter given at construction decides which entries the
 * trim drops first.
 */
package zendelia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Caches entries in memory for reuse.
 */
public class MemoryDataStore implements DataStore {

	public MemoryDataStore() { }

	public MemoryDataStore(VectorCallback sorter, int capacity) {
		log = DebugLog.newTimer(33554432L);
		this.sorter = sorter;
		maxSize = capacity;
		cache = new Hashtable();
	}

	/**
	 * Maps a reason code to a label. Codes 3 and 8 share "reload", and any unlisted code returns
	 * an empty string.
	 */
	public static String describeReason(int reason) {
		String describe = "";

		switch (reason) {
		case 6:
			describe = "user";
			break;
		case 3:
		case 8:
			describe = "reload";
			break;
		case 7:
			describe = "detour";
			break;
		case 1:
			describe = "initial";
			break;
		case 5:
			describe = "wrong-way";
			break;
		case 4:
			describe = "off-route";
			break;
		}

		return describe;
	}

	@Override
	public final void close() {

		cache.clear();
	}

	@Override
	public final void clear() {
		cache.clear();
	}

	/**
	 * An entry with a positive expiryTimeout expires once that many milliseconds pass after its
	 * last access, and each hit resets lastAccessTime. For example, with a timeout of 1000 and a
	 * last access at 5000, a lookup at 6001 removes the entry and returns null.
	 */
	@Override
	public final CacheEntry lookup(String requestUrl) {
		CacheEntry data = (CacheEntry) cache.get(requestUrl);

		if (data == null)
			return null;

		// invalidate entry based on its expiration timeout value
		if (data.expiryTimeout > 0 && (data.lastAccessTime + data.expiryTimeout) < System.currentTimeMillis()) {
			cache.remove(requestUrl);
			data = null;
		}

		if (data != null) {
			log.info("MemCache.get hit");
			data.lastAccessTime = System.currentTimeMillis();
			data.hitCount++;
		} else {
			log.info("MemCache.get miss");
		}

		return data;
	}

	@Override
	public final void save(CacheEntry newRef) {

		log.info("MemCache.put");

		int count;

		if (cache.size() == maxSize) {
			log.info("MemCache.put shrink");
			Vector work = new Vector(maxSize);
			Enumeration ite = cache.elements();

			while (ite.hasMoreElements())
				work.addElement(ite.nextElement());

			sorter.accept(work);

			// With maxSize 10, shrinkSize is 2, so after sorting the entries at index 0 and 1 are
			// dropped, along with any expired entry. With maxSize below 5, only expired entries
			// go.
			int shrinkSize = maxSize / 5;
			long currentTime = System.currentTimeMillis();
			count = 0;
			for (int index = 0; index < maxSize; index++) {
				CacheEntry ref = (CacheEntry) work.elementAt(index);
				if (ref.expiryTimeout > 0 && (ref.lastAccessTime + ref.expiryTimeout) < currentTime) {
					// remove the entry that has expired
					cache.remove(ref.key);
					count += 1;
				} else if (index < shrinkSize) {
					// remove the first entries of the sorted list
					cache.remove(ref.key);
					count += 1;
				}
			}
			if (Debug.DEBUG) {
				TileStats.getInstance().unusedCounterN += count;
			}
		}
		cache.put(newRef.key, newRef);
		
		if (Debug.DEBUG) {
			TileStats.getInstance().unusedCounterL = cache.size();
		}
	}

	private int maxSize;

	private Hashtable cache;

	private VectorCallback sorter;

	private LogChannel log;
}
