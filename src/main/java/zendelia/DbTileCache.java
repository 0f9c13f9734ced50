/*
 * Keeps cache entries as serialized records in a PersistentStore and tracks which record id holds
 * which key in an IndexedCache of fixed capacity. The constructor rebuilds that index by reading
 * every record, and lookup maps a key to its record and deserializes it. save overwrites the key's
 * own record, reuses an evicted record when the index is full, or adds a new record otherwise.
 * clear closes the store, deletes it by name and empties both parts of the index.
 */
package zendelia;

final class DbTileCache implements DataStore
{

    DbTileCache(int capacity, PersistentStore persistentstore)
    {
        log = DebugLog.newTimer(0x2000000L);
        store = persistentstore;
        index = new IndexedCache(capacity);
        loadIndex();
    }

    /**
     * Records are enumerated in one of two ways: through the store's iterator, whose status codes
     * are taken as record ids, or, when the store returns no iterator, as ids 1 through the record
     * count. Empty or undecodable records are skipped. An exception stops the scan and is only
     * logged, so the index keeps whatever was loaded up to that point.
     */
    private void loadIndex()
    {

        try
        {
            StatusSource iterator = store.openInputStream((ItemComparator)null);
            if(iterator != null)
            {
                while(iterator.isStatusOk())
                {
                    int recordId = iterator.getStatusCode();
                    byte data[] = store.readRecord(recordId);
                    if(data != null && data.length > 0)
                    {
                        CacheEntry cachedtile = CacheSerializer.deserialize(data);
                        if(cachedtile != null)
                            index.put(recordId, cachedtile.key);
                    }
                }

            } else
            {
                int count = store.getRecordCount();
                for(int recordId = 1; recordId <= count; recordId++)
                {
                    byte data[] = store.readRecord(recordId);
                    if(data != null && data.length > 0)
                    {
                        CacheEntry cachedtile = CacheSerializer.deserialize(data);
                        if(cachedtile != null)
                            index.put(recordId, cachedtile.key);
                    }
                }

            }
        }
        catch(Exception exception)
        {
            log.logWarning("DBCache cannot be initizled");
            log.logWarning(exception);
        }
    }

    @Override
    public final CacheEntry lookup(String key)
    {
        // Returns null on a key miss, an empty record or a StoreException; the key of the
        // deserialized entry is not compared with the one asked for.
        IndexedCache.CacheEntry cacheentry = index.get(key);
        if(cacheentry != null)
        {
            try
            {
                byte data[] = store.readRecord(cacheentry.getIndexValue());
                if(data != null && data.length > 0)
                {
                    log.info("DBCache.get hit");
                    return CacheSerializer.deserialize(data);
                }
            }
            catch(StoreException storeexception)
            {
                log.logWarning(storeexception);
            }
        } else
        {
            log.info("DBCache.get miss");
        }
        return null;
    }

    @Override
    public final void save(CacheEntry cachedtile)
    {
        try
        {
            log.info("DBCache.put ");
            byte data[] = CacheSerializer.serialize(cachedtile);
            // An entry with a null value is serialized but never written, and the index is left as
            // it was.
            if(cachedtile.value != null && data != null)
            {
                IndexedCache.CacheEntry cacheentry = index.get(cachedtile.key);
                if(cacheentry == null)
                {
                    if(index.index.isFull())
                    {
                        // reuse the record of the oldest entry
                        IndexedCache flrucache = index;
                        int recordId = -1;
                        // Both the ordering structure and the key map drop the evicted key, so it
                        // no longer resolves to the record about to hold the new entry.
                        if(!flrucache.index.isEmpty())
                        {
                            IndexedCache.CacheEntry oldest = flrucache.index.remove();
                            IndexedCache.KeyMap keyMap = flrucache.keyMap;
                            String oldKey = oldest.getKey();
                            keyMap.map.remove(oldKey);
                            recordId = oldest.getIndexValue();
                        }
                        // The new entry is stored only when something was evicted; otherwise it is
                        // not written at all.
                        if(recordId != -1)
                        {
                            store.writeRecordSync(recordId, data, 0, data.length, false);
                            index.put(recordId, cachedtile.key);
                        }
                    } else
                    if(data != null)
                    {
                        // The store returns the id of the record it created, and that id becomes
                        // the key's index value.
                        int recordId = store.readIntoFully(data, 0, data.length, false);
                        index.put(recordId, cachedtile.key);
                    }
                } else
                {
                    // A known key keeps its record id; only the stored bytes change.
                    store.writeRecordSync(cacheentry.getIndexValue(), data, 0, data.length, false);
                }
                if(Debug.DEBUG)
                    TileStats.getInstance().unusedCounterM = index.index.size();
            }
        }
        catch(StoreException storeexception)
        {
            log.logWarning(storeexception);
        }
    }

    @Override
    public final void clear()
    {
        // The store is closed before its name is deleted, and the in-memory index is emptied
        // afterwards so that no key points at a deleted record.
        store.closeStore();
        PersistentStore.delete("comnimtm");
        IndexedCache flrucache = index;
        flrucache.index.clear();
        flrucache.keyMap.map.clear();
    }

    @Override
    public final void close()
    {
        store.closeStore();
    }


    private LogChannel log;
    private PersistentStore store;
    private IndexedCache index;
}
