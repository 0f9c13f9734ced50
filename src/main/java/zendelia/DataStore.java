package zendelia;

/**
 * DataStore- Location data storage helper class.
 */
public interface DataStore {
    /**
     * lookup.
     * Do a lookup based on the key passed in.
     *
     * @param key the key to query
     * @return the object associated with the key
     */
    public CacheEntry lookup(String key);

    /**
     * save.
     * Save an entry into the datastore.
     *
     * @param obj the object to save
     */
    public void save(CacheEntry obj);

    /**
     * clear.
     * clears the data store.
     */
    public void clear();

    /**
     * close.
     * close the datastore.
     */
    public void close();
}
