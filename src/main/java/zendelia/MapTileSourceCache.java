/*
 * Caches map source descriptions in a persistent record store, one serialized record per type
 * string. The constructor opens the store, falling back to deleting and reopening it, then
 * registers as an app event listener. getByType and findIndexByType scan the records: they use the
 * store's enumeration when one is returned and otherwise walk ids from 1 to the record count,
 * decoding each with deserialize and matching on type. save looks up the existing record and
 * resets AnalyticsCache when the stored version differs. It then overwrites that record, or
 * otherwise hands the serialized bytes to the store's readInto.
 */
package zendelia;

import com.navbuilder.nb.AppEventListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class MapTileSourceCache implements AppEventListener
{
    private PersistentStore store;
    /**
     * Logger used for read and write failures in the methods below.
     */
    private LogChannel logger = DebugLog.newTimer(8388608L);
    public MapTileSourceCache()
    {
        try
        {
            // If opening throws, the store is deleted and opened again. If that also fails, store
            // stays null, so lookups return nothing and save returns false.
            this.store = PersistentStore.open("com_nim_maptilesourceinformation",true);
        }
        catch(Exception e)
        {
            DebugLog.logMessage(e.getMessage(), 8388608L, (byte) 2);
            reopenStore();    		
        }
        // Registers for app events; onAppEvent ignores them.
        AppContext.getInstance().addListener(this);
        AppContext.getInstance().configure(21);
    }

    @Override
    public final void onAppEvent(short cat)
    {
    }

    /**
     * Returns the record id of the first record whose decoded type equals the argument. It returns
     * -1 when nothing matches, the store is null or reading throws. It mirrors getByType, but
     * yields the id that save needs for writeRecord.
     */
    private int findIndexByType(String type)
    {
        int index = -1;

        if (this.store != null)
        {
            try
            {
                StatusSource status = this.store.openInputStream(null);

                // A null source means no enumeration was created; the else branch then tries ids
                // in order instead.
                if (status != null)
                {
                    int recordID = -1;
                    byte[] data = null;

                    while (status.isStatusOk())
                    {
                        recordID = status.getStatusCode();
                        data = store.readRecord(recordID);

                        // Null or empty records are skipped, and so are records that deserialize
                        // turns into null.
                        if (data != null && data.length > 0)
                        {
                            MapSource source = deserialize(data);

                            if (source != null && source.getType().equals(type))
                            {
                                index = recordID;

                                break;
                            }
                        }
                    }
                }
                else
                {
                    // In case record enumeration cannot be created,
                    // manually loop through each record.
                    int lastRecord = this.store.getRecordCount();
                    byte[] buffer = null;

                    // Record ids are taken to run from 1 through the record count.
                    for (int i = 1; i <= lastRecord; i++)
                    {
                        buffer = this.store.readRecord(i);

                        if (buffer != null && buffer.length > 0)
                        {
                            MapSource source = deserialize(buffer);

                            if (source != null && source.getType().equals(type))
                            {
                                // if store record exists find its index
                                index = i;

                                break;
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
            	logger.logWarning("MaptileSourceCache cannot be initizled");
            	logger.logError(e);
            }
        }

        return index;
    }

    /*
     * serialization method of a MapSource
     */

    private byte[] serialize(MapSource s)
    {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        byte result[] = null;

        try
        {
            // Writes type, url and name as modified UTF-8 strings, then version, min zoom, max
            // zoom and tile size as 4-byte ints, then one byte that is 1 for secure and 0
            // otherwise. It returns null for a null source or when writing throws; writeUTF throws
            // on a null string, so any null string field also gives null.
            if (s != null)
            {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeUTF(s.getType());
                dos.writeUTF(s.getUrl());
                dos.writeUTF(s.getName());
                dos.writeInt(s.getVersion());
                dos.writeInt(s.getMinZoom());
                dos.writeInt(s.getMaxZoom());
                dos.writeInt(s.getTileSize());
                dos.writeByte((byte)(s.isSecure()? 1 : 0));
                dos.flush();
                result = baos.toByteArray();
            }
        }
        catch (Exception e)
        {
            logger.logError(e);
        }

        return result;
    }

    private void reopenStore()
    {
        try
        {
            try
            {
                // A failed delete is ignored so that the open below is still tried.
                PersistentStore.delete("com_nim_maptilesourceinformation");
            }
            catch (StoreException ex)
            {
                // If open failed and the delete fails too, then
                // the store file might not exist or is locked.
            }

            this.store = PersistentStore.open("com_nim_maptilesourceinformation",true);
        }
        catch (Exception e)
        {
            DebugLog.logThrowable(e, 8388608L, (byte) 2);
        }
    }

    /*
     * deserialization method of a MapSource
     */

    private MapSource deserialize(byte[] bytes)
    {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        MapSource source = null;

        try
        {
            bais = new ByteArrayInputStream(bytes);
            dis = new DataInputStream(bais);

            // Fields are read back in exactly the order serialize wrote them, and the two methods
            // must change together or every stored record misreads. A short or malformed array
            // throws and yields null.
            String type = dis.readUTF();
            String url = dis.readUTF();
            String description = dis.readUTF();
            int version = dis.readInt();
            int minZoom = dis.readInt();
            int maxZoom = dis.readInt();
            int tileSize = dis.readInt();
            boolean needMcspCred = (dis.readByte() == 1);

            // Values that the record does not hold are passed as empty strings.
            source = new MapSource(type, url, "", "", needMcspCred, minZoom, maxZoom, version, "", description, tileSize);
            dis.close();
        }
        catch (Exception e)
        {
        	logger.logError(e);
            source = null;
        }

        return source;
    }

    /**
     * @param key search key
     * @return the associated MapSource to the key
     */

    public final MapSource getByType(String key)
    {
        MapSource source = null;
        PersistentStore persistentStore = this.store;

        try
        {
            if (persistentStore != null)
            {
                StatusSource status = this.store.openInputStream(null);

                if (status != null)
                {
                    int recordID = -1;
                    byte[] data = null;

                    while (status.isStatusOk())
                    {
                        recordID = status.getStatusCode();
                        data = this.store.readRecord(recordID);

                        if (data != null && data.length > 0)
                        {
                            MapSource mapSource = deserialize(data);

                            if (mapSource != null && mapSource.getType().equals(key))
                            {
                                source = mapSource;

                                break;
                            }
                        }
                    }
                }
                else
                {
                    // In case record enumeration cannot be created,
                    // manually loop through each record.
                    int lastRecord = this.store.getRecordCount();
                    byte[] buffer = null;
                    MapSource mapSource = null;

                    for (int i = 1; i <= lastRecord; i++)
                    {
                        buffer = this.store.readRecord(i);

                        if (buffer != null && buffer.length > 0)
                        {
                            mapSource = deserialize(buffer);

                            if (mapSource != null && mapSource.getType().equals(key))
                            {
                                source = mapSource;

                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        	logger.logWarning("MaptileSourceCache cannot be initizled");
        	logger.logError(e);
        }        
        return source;
    }

    /**
     *
     * @param source the MapSource to be saved to cache
     * @return true if the store is open, otherwise false
     */

    public final boolean save(MapSource source)
    {
        boolean success = false;

        if (this.store != null)
        {
            // The source must be non-null, because its type is read before any check. The match is
            // found twice: once here to read the old version, and once below for its record id.
            MapSource localCapability = getByType(source.getType());

            if (localCapability != null)
            {
                if (localCapability.getVersion() != source.getVersion())
                {
                    // A version change for an existing type clears AnalyticsCache before the
                    // record is overwritten.
                    AnalyticsCache.reset();
                }
                int id = findIndexByType(source.getType());

                // When no id is found nothing is written, and success is still set below.
                if(id >= 0)
                {
	                byte[] bytes = serialize(source);
	
	                if (bytes != null)
	                {
	                    this.store.writeRecord(id,bytes,0,bytes.length);
	                }
                }
            }
            else
            {
                byte[] bytes = serialize(source);
                if (bytes!=null)
                {
                    // For a type not yet stored, the whole serialized array is passed to readInto.
                    this.store.readInto(bytes,0,bytes.length);
                }
            }

            // true reflects only that the store was open; a null serialize result still returns
            // true.
            success = true;
        }

        return success;
    }
}
