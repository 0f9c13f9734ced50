/*
 * Byte-blob storage keyed by string, with read, store, and removal of a whole key prefix at once.
 */
package com.valtevo.trax.shared.storage;

/**
 * A store of byte blobs by key.
 */
public interface IKeyValueDB {

	/**
	 * @return the blob, or null if there is none
	 */
	byte[] read(String key);

	boolean store(String key, byte[] data);

	/**
	 * Deletes every blob whose key starts with keyPrefix.
	 */
	void removeAll(String keyPrefix);
}
