/*
 * Gives each instance its own slice of a shared key-value database by prefixing every key with
 * instanceKey and a colon, so instance "app" and key "prefs" become "app:prefs". reset clears that
 * same prefix. Reads of keys listed in ignoreKeys return null, but writes are not filtered. The
 * storageHint overloads accept a hint and drop it.
 */
package com.valtevo.trax.client.storage;

import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.shared.storage.IKeyValueDB;

public class KeyValueDBBasedStorageHandler implements IStorageHandler
{
    private String instanceKey;
    private IKeyValueDB db;
    private String[] ignoreKeys;

    public KeyValueDBBasedStorageHandler(String instanceKey, IKeyValueDB db, String[] ignoreKeys)
    {
        this.instanceKey = instanceKey;
        this.db = db;
        this.ignoreKeys = ignoreKeys;
    }

    @Override
    public byte[] read(String key)
    {
        return ignore(key) ? null : db.read(instanceKey + ":" + key);
    }

    @Override
    public boolean store(String key, byte[] data)
    {
        return db.store(instanceKey + ":" + key, data);
    }

    private boolean ignore(String key)
    {
        // A null ignoreKeys array counts as empty, so no key is ignored.
        int l = ignoreKeys == null ? 0 : ignoreKeys.length;
        for (int i = 0; i < l; i++)
        {
            if (key.equals(ignoreKeys[i]))
                return true;
        }

        return false;
    }

    @Override
    public void reset()
    {
        db.removeAll(instanceKey + ":");
    }

    @Override
    public byte[] read(String key, byte storageHint)
    {
        return read(key);
    }

    @Override
    public boolean store(String key, byte[] data, byte storageHint)
    {
        return store(key, data);
    }


}
