package zendelia;

/**
 * <p>
 * Class giving synchronized access to a shared cache of
 * <code>MapSource</code> objects.
 * </p>
 */
public final class ServiceRegistry {

    /**
     * One cache is shared by every caller, and all access goes through the class-synchronized
     * methods below.
     */
    private static final MapTileSourceCache registry = new MapTileSourceCache();

    /**
     * Looks up the <code>MapSource</code> for the given type.
     * 
     * @param aType the type to look up
     * @return MapSource the <code>MapSource</code> returned by the cache
     */
    public static final synchronized MapSource getEntry(String aType) {
        return registry.getByType(aType);
    }

    /**
     * Passes the given <code>MapSource</code> to the cache.
     * 
     * @param source the source to pass
     * @return the result reported by the cache
     */
    public static final synchronized boolean removeEntry(MapSource source) {
        // Delegates to the cache's save method and returns whatever it reports.
        return registry.save(source);
    }
}
