/*
 * Provides key-value record stores backed by SqliteKeyValueStore through one process-wide instance
 * bound to an Android Context. open returns a store that reports ready or fails, and remove
 * empties an existing store. Every failure in either method surfaces as a StoreException carrying
 * only the original message.
 */
package zendelia;

import android.content.Context;

/**
 * 
 *  Platform adaptation layer for key-value persistence store provider
 */
public final class CacheStoreFactory implements ResourceStore {

	private static CacheStoreFactory instance;  

	private Context context;
	
	private CacheStoreFactory(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates the shared instance; the Context from the first call is kept, and contexts
	 * passed on later calls are ignored.
	 */
	public final static CacheStoreFactory getInstance(Context context) {
		if (instance == null) {
			instance = new CacheStoreFactory(context);
		}
		return instance;
	}

	/**
	 * The not-found StoreException thrown inside the try is caught by the same handler and
	 * rethrown as a new StoreException with the same message; a store that is not ready is closed
	 * before that happens.
	 */
	@Override
	public final RecordStore open(String name, boolean createIfMissing) throws StoreException {

		SqliteKeyValueStore store = null;
		try {
			store = new SqliteKeyValueStore(context, name);
			if (!store.isReady()) {
				store.close();
				throw new StoreException(name + " Not found");
			}
			return store;
		} catch (Exception e) {
			throw new StoreException(e.getMessage());
		}
	}

	/**
	 * Opens the named store, clears its contents only if it reports ready, then closes it in
	 * either case.
	 */
	@Override
	public final void remove(String name) throws StoreException {

		SqliteKeyValueStore store = null;
		try {
			store = new SqliteKeyValueStore(context, name);
			if (store.isReady()) {
				store.clear();
			}
			store.close();
		} catch (Exception e) {
			throw new StoreException(e.getMessage());
		}
	}

	
}
