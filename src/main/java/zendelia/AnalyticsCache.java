/*
 * Exposes one shared CacheManager through static methods, each synchronized on the class so that
 * calls from different threads run one at a time.
 */
package zendelia;

public final class AnalyticsCache
{
   private static final CacheManager cache = new CacheManager();

   public static final synchronized void put(final String key, final Object item)
   {
      cache.put(key, item, 0, false);
   }

   public static final synchronized void put(final String key, final Object item, final long timeToLive)
   {
      cache.put(key, item, timeToLive, false);
   }

   public static final synchronized void put(final String key, final Object item, final boolean expires)
   {
      cache.put(key, item, 0, false);
   }

   public static final synchronized void clear()
   {
      cache.clear(true);
   }

   /**
    * Passing true takes the same path as clear() and empties the cache completely.
    */
   public static final synchronized void clear(final boolean completely)
   {
      if (completely)
         clear();
      else
         cache.clear(false);
   }

   public static synchronized void close()
   {
      cache.close();
   }

   public static final synchronized Object get(final String key)
   {
      return cache.get(key);
   }

   public static synchronized void reset()
   {
      // Clears everything, closes the manager, then initializes the same instance again, so later
      // calls keep using it.
      cache.clear(true);
      cache.close();
      cache.init();
   }
}
