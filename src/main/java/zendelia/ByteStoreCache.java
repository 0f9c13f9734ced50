/*
 * Wraps the delegate of the given PersistentStore, which must be a PersistentByteStore or the cast
 * throws, and sets its capacity at construction. Entries pass through CacheSerializer.
 */
package zendelia;

/**
 * The persistent tile cache over a key-value byte store: entries are serialized under their key.
 */
public class ByteStoreCache implements DataStore {

    private PersistentByteStore store;

    public ByteStoreCache(int capacity, PersistentStore persistentStore) {
        this.store = (PersistentByteStore) persistentStore.getDelegate();
        this.store.setCapacity(capacity);
    }

    public CacheEntry lookup(String key) {
        byte[] data = store.read(key);
        // A key the store does not hold gives null.
        return data == null ? null : CacheSerializer.deserialize(data);
    }

    public void save(CacheEntry entry) {
        byte[] data = CacheSerializer.serialize(entry);
        // An entry whose serialization is null is not stored.
        if (data != null) {
            store.put(entry.key, data);
        }
    }

    public void clear() {
        store.clear();
    }

    public void close() {
        store.close();
    }
}
