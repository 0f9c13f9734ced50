/*
 * Keeps a fixed-capacity RingBuffer of value/key entries and a Hashtable mapping each key to its
 * ring position. get looks up the position, then checks that the slot still holds that key,
 * because ring slots can be reused for other keys.
 */
package zendelia;

import java.util.Hashtable;

public final class IndexedCache
{
    public static class CacheEntry
    {

        private int indexValue;
        private String key;

        /**
         * XORs each of the first count bytes with 255, flipping every bit in place. count must not
         * exceed the array length, and running it twice restores the original bytes.
         */
        public static void invert(byte bytes[], int count)
        {
            for(int j = 0; j < count; j++)
            {
                bytes[j] = (byte)(255 ^ bytes[j]);
            }

        }

        public CacheEntry(){}

        CacheEntry(IndexedCache cache, int i, int j, String s)
        {
            indexValue = j;
            key = s;
        }

        void setIndexValue(int i){
            indexValue = i;
        }

        public String getKey(){
            return key;
        }
        public int getIndexValue(){
            return indexValue;
        }
        void setKey(String key){
            this.key = key;
        }
    }

    final class KeyMap {
        Hashtable map = new Hashtable();
    }

    RingBuffer index;
    KeyMap keyMap;

    public IndexedCache(int size)
    {
        index = new RingBuffer(this, size);
        keyMap = new KeyMap();
    }

    /**
     * Stores the pair only while the ring has room; when it is full, nothing changes. The result
     * is false on every path. A repeated key points the map at the newest position.
     */
    public final boolean put(int value, String key)
    {
        boolean result = false;
        if (!index.isFull()) {
            int position = index.add(value, key);
            keyMap.map.put(key, new Integer(position));
        }
        return result;
    }

    public final CacheEntry get(String key)
    {
        int position;
        CacheEntry entry;
        // -1 stands for "key never stored" until the map lookup proves otherwise.
        position = -1;
        Integer stored = (Integer)keyMap.map.get(key);
        if(stored != null)
            position = stored.intValue();
        if(position != -1) {
            entry = index.get(position);
            // The slot may have been reused for another key
            if(!key.equals(entry.getKey()))
                entry = null;
        } else {
            entry = null;
        }
        return entry;
    }
}
