/*
 * Fixed-capacity circular queue of IndexedCache entries. Add writes at writeIndex and returns that
 * slot, remove reads at readIndex, both wrap modulo capacity, and count tracks occupied slots.
 * Entry objects stay in their slots after removal and are reused by later adds.
 */
package zendelia;

final class RingBuffer {
	private IndexedCache owner;
	private IndexedCache.CacheEntry[] slots;
	private int writeIndex;
	private int readIndex;
	private int count;

	RingBuffer(IndexedCache paramIndexedCache, int paramInt) {
		this.owner = paramIndexedCache;
		this.slots = new IndexedCache.CacheEntry[paramInt];
		this.writeIndex = 0;
		this.readIndex = 0;
		this.count = 0;
	}

	final int add(int paramInt, String paramString) {
		// With capacity 3, adds fill slots 0, 1 and 2, and the next add wraps to slot 0.
		int i = this.writeIndex;
		IndexedCache.CacheEntry localCacheEntry = this.slots[this.writeIndex];
		// An existing entry is reset in place rather than replaced, so holders of that entry see
		// the new index value and key.
		if (localCacheEntry == null) {
			localCacheEntry = new IndexedCache.CacheEntry(this.owner, this.writeIndex, paramInt, paramString);
			this.slots[this.writeIndex] = localCacheEntry;
		} else {
			localCacheEntry.setIndexValue(paramInt);
			localCacheEntry.setKey(paramString);
		}
		this.count += 1;
		this.writeIndex += 1;
		this.writeIndex %= this.slots.length;
		return i;
	}

	final IndexedCache.CacheEntry get(int paramInt) {
		return this.slots[paramInt];
	}

	/**
	 * Nulls every slot, so later adds allocate fresh entries instead of reusing old ones.
	 */
	final void clear() {
		this.writeIndex = 0;
		this.readIndex = 0;
		this.count = 0;
		for (int i = 0; i < this.slots.length; i++) this.slots[i] = null;
	}

	final boolean isEmpty() {
		return this.count == 0;
	}

	final boolean isFull() {
		return this.count == this.slots.length;
	}

	final IndexedCache.CacheEntry remove() {
		// Expects a non-empty buffer. The returned entry stays in its slot and can be rewritten by
		// a later add.
		IndexedCache.CacheEntry localCacheEntry = this.slots[this.readIndex];
		this.count -= 1;
		this.readIndex += 1;
		this.readIndex %= this.slots.length;
		return localCacheEntry;
	}

	final int size() {
		return this.count;
	}
}
