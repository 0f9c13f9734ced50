/*
 * Keeps values under string keys in two tiers: a memory store in front of a persistent store, both
 * built lazily on the first put or get. put picks the tier or tiers from its persistent and expiry
 * arguments, and get looks in memory first, then in the persistent store. init, clear and close
 * synchronize on the instance and share the initialized flag, so after clear(true) or close the
 * next put or get rebuilds both stores.
 */
package zendelia;

public final class CacheManager {

	private DataStore memCache;
	private DataStore persistentCache;
	private LogChannel logger;
	private boolean initialized;

	public CacheManager() {
		logger = DebugLog.newTimer(33554432L);
		initialized = false;
	}

	public synchronized void init() {
		if (!initialized) {

			// A property value of -1 means unset and falls back to 121 entries.
			int capacity = AppContext.getInstance().getIntProperty(16);
			if (capacity == -1)
			{
				capacity = 121;
			}
			int persistentCapacity = AppContext.getInstance().getIntProperty(23);

			if (persistentCapacity == -1)
			{
				// An unset persistent capacity defaults to twice the memory capacity, e.g. 121 <<
				// 1 = 242.
				persistentCapacity = capacity << 1;
			}

			if (capacity == 0)
			{
				// A capacity of 0 turns the memory tier into a NullStore.
				memCache = new NullStore();
			}
			else
			{
				ObjectComparator comparator = new ObjectComparator();
				memCache = new MemoryDataStore(comparator, capacity);
			}

			PersistentStore persistentStore = PersistentStore.open("comnimtm", true);
			// The type of the store's delegate decides which persistent cache wraps it.
			if (persistentStore.getDelegate() instanceof PersistentByteStore)
			{
				persistentCache = new ByteStoreCache(persistentCapacity, persistentStore);
			}
			else
			{
				TimeBucketComparator comparator = new TimeBucketComparator();
				persistentCache = new DbTileCache(persistentCapacity, persistentStore);
			}
			initialized = true;
		}
	}

	public void put(String key, Object value, long expiry, boolean persistent) {
		if (!initialized) {
			init();
		}

		CacheEntry data = new CacheEntry(key, value);
		data.expiryTimeout = expiry;
		data.persistent = persistent;

		// Persistent entries skip memory, and only expiry 0 reaches the persistent store, so a
		// non-persistent entry with a nonzero expiry lives only in memory.
		if (!persistent) {
			memCache.save(data);
		}

		if (expiry == 0) {
			persistentCache.save(data);
		}

		if (Debug.LOG_CACHE_STATE)
		{
			TileStats tileStats = TileStats.getInstance();
			NbiLogger.logRasterCacheState(tileStats.unusedCounterL + tileStats.unusedCounterM, tileStats.unusedCounterL, tileStats.unusedCounterM, tileStats.tilesReceived, tileStats.unusedCounterN);
		}
	}

	public synchronized void clear(boolean flag) {
		if (memCache != null) {
			memCache.clear();
		}

		// Only a true flag also empties the persistent store and forces the next put or get to run
		// init again; false clears memory alone.
		if (flag) {
			if (persistentCache != null)
			{
				persistentCache.clear();
			}
			initialized = false;
		}
	}

	public synchronized void close() {
		if (persistentCache != null) {
			persistentCache.close();
		}

		if (memCache != null) {
			memCache.close();
		}
		initialized = false;
	}

	public Object get(String key) {

		if (!initialized) {
			init();
		}

		CacheEntry data = memCache.lookup(key);
		if (Debug.DEBUG && data != null)
		{
			logger.info("From MemCache: " + key);
		}

		if (data == null) {
			logger.info("Cache get trying db");
			data = persistentCache.lookup(key);

			if (Debug.DEBUG && data != null)
			{
				logger.info("From PersistentCache: " + key);
			}

			// A non-persistent entry found only in the persistent store is copied into memory so
			// the next get is served from there.
			if (data != null && !data.persistent) {
				memCache.save(data);
			}
		}
		return data != null ? data.value : null;
	}
}
