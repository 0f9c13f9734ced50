/*
 * A key-value blob store: read returns the bytes under a key, store reports success, and reset
 * clears everything.
 */
package com.valtevo.trax.client;

/**
 * Persistent blob storage by key. The storage hint picks where a blob lives (0 database,
 * 1 internal file, 2 external storage); the forms without a hint use the default place.
 */
public interface IStorageHandler {

	byte[] read(String key);

	boolean store(String key, byte[] data);

	byte[] read(String key, byte storageHint);

	boolean store(String key, byte[] data, byte storageHint);

	/**
	 * Deletes everything stored.
	 */
	void reset();
}
