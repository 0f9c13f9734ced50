/*
 * Keeps map tile sources per type in static fields shared by all instances. The listener
 * constructor starts a MapTileSourceHandler when the road, route or traffic source is still
 * missing, and onTileSource files each source by type. Road, satellite and hybrid sources are
 * forwarded to the listener. Errors and timeouts are recorded for getError. Static helpers write
 * and read big-endian long attributes.
 */
package zendelia;

import com.navbuilder.nb.NBException;

import java.io.ByteArrayOutputStream;

public class  TileMapRequest implements SearchContext
{
    private ItemCallback listener;
    private NBException error;

    private static MapSource roadTile;

    private static MapSource trafficTile;
    private static MapSource routeTile;

    private static MapSource satelliteTile;
    private static MapSource hybridTile;


    public TileMapRequest()
    {
    }

    TileMapRequest(ItemCallback listener)
    {
        // onTileSource calls the listener, so null is refused up front.
        if (listener == null)
        {
            throw new IllegalArgumentException("Listener cannot be null");
        }
        this.listener = listener;
        // Only road, route and traffic are checked, so missing satellite or hybrid sources alone
        // start no fetch.
        if (roadTile == null || routeTile == null || trafficTile == null)
        {
            (new MapTileSourceHandler(this)).start();
        }
    }

    static MapSource getRoadTile()
    {
        return roadTile;
    }

    static MapSource getTrafficTile()
    {
        return trafficTile;
    }

    static MapSource getRouteTile()
    {
        return routeTile;
    }

    static MapSource getHybridTile()
    {
        return hybridTile;
    }

    static MapSource getSatelliteTile()
    {
        return satelliteTile;
    }

    final NBException getError()
    {
        return error;
    }

    // Stores the value as big-endian bytes, at least one byte
    public static void writeLongField(XmlNode xmlroot, String s, long l)
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        do
        {
            // Bytes come out least significant first; for 0x1234 the stream holds 0x34, then 0x12.
            // A zero value still writes one 0 byte. A negative value writes only its lowest byte,
            // because the arithmetic shift keeps it negative and ends the loop.
            bytearrayoutputstream.write((int)(255L & l));
            l >>= 8;
        } while(l > 0L);
        byte bytes[] = bytearrayoutputstream.toByteArray();
        int j = bytes.length;
        // Swapping the first half with the mirrored second half reverses the array, turning {0x34,
        // 0x12} into {0x12, 0x34}.
        int i = j / 2;
        for(int k = 0; k < i; k++)
        {
            byte swapped = bytes[k];
            bytes[k] = bytes[j - k - 1];
            bytes[j - k - 1] = swapped;
        }

        xmlroot.setAttribute(s, bytes);
    }

    public static long readLong(TreeNode node, String s)
    {
        // The read side of writeLongField: it decodes attribute s through
        // PacketCodec.unpackBigEndian.
        return PacketCodec.unpackBigEndian(node.getAttribute(s));
    }

    @Override
    public void handleCancel(BaseRequest baserequest)
    {
    }

    @Override
    public void handleProgress(BaseRequest baserequest, int i)
    {
    }

    @Override
    public void handleError(BaseRequest baserequest, NBException nbexception)
    {
        // Only the latest error is kept; a later error or timeout overwrites it.
        error = nbexception;
        DebugLog.logThrowable(nbexception, 0x8000000L, (byte)2);
    }

    @Override
    public void handleResponse(BaseRequest baserequest, TreeNode treenode)
    {
    }

    @Override
    public void handleTimeout(BaseRequest baserequest)
    {
        // A timeout is stored as NBException 4101, so getError reports it like any other failure.
        error = new NBException(4101, "Map tile source url timeout");
        DebugLog.logMessage("Timeout when requesting tile map url", 0x8000000L, (byte)2);
    }

    final void onTileSource(MapSource mapsource)
    {
        // A new source of a type replaces the stored one for every instance. Route and traffic
        // sources are stored without notifying the listener, and unknown types are ignored.
        if (mapsource.getType().equals("road"))
        {
        	roadTile = mapsource;
            listener.process(mapsource);
            if(Debug.enabled)
            {
            	EventLogger.logDTSReply((byte)0, roadTile.getUrl());
            }
        }
        else
        if (mapsource.getType().equals("route"))
        {
            routeTile = mapsource;
            if(Debug.enabled)
            {
            	EventLogger.logDTSReply((byte)2, routeTile.getUrl());
            }
        }
        else
        if (mapsource.getType().equals("traffic"))
        {
            trafficTile = mapsource;
            if(Debug.enabled)
            {
            	EventLogger.logDTSReply((byte)1, trafficTile.getUrl());
            }
        }
        else
        if (mapsource.getType().equals("satellite"))
        {
            satelliteTile = mapsource;
            listener.process(mapsource);
        }
        else
        if (mapsource.getType().equals("hybrid"))
        {
            hybridTile = mapsource;
            listener.process(mapsource);
        }
    }
}
