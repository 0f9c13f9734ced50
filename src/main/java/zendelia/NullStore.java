/*
 * A DataStore that keeps nothing: every lookup returns null, and save, clear and close do nothing.
 */
package zendelia;

public final class NullStore implements DataStore {

    public NullStore() {
    }

    @Override
    public final CacheEntry lookup(String key) {
        return null;
    }

    @Override
    public final void save(CacheEntry registry) {
    }

    @Override
    public final void clear() {
    }

    @Override
    public final void close() {
    }

}
