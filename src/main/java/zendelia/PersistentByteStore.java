/*
 * Extends RecordStore with a capacity setting and byte arrays stored and read by string key.
 */
package zendelia;

public interface PersistentByteStore extends RecordStore
{
     void setCapacity(int capacity);

     byte[] read(String key);

     void put(String key, byte[] value) throws StoreException;
}
