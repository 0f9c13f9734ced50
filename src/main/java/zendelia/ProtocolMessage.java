/*
 * Carries one message's request id, version string, timestamp, latitude and longitude, byte
 * payload and Vector of items, all set and read back through plain accessors with no checks.
 */
package zendelia;

import java.util.Vector;

public final class ProtocolMessage
{
    private Vector items;
    private byte payload[];
    private double latitude;
    private double longitude;
    private String version;
    private long requestId;
    private long timestamp;

    public final void setVersion(String ver)
    {
        version = ver;
    }

    public final void setRequestId(long reqId)
    {
        requestId = reqId;
    }

    /**
     * The caller's Vector replaces the default one, so items added to it later show up in
     * getItems.
     */
    public final void setItems(Vector items)
    {
        this.items = items;
    }

    public final long getRequestId()
    {
        return requestId;
    }

    public final byte[] getPayload()
    {
        return payload;
    }

    public final Vector getItems()
    {
        return items;
    }

    public final String getVersion()
    {
        return version;
    }

    public final double getLatitude()
    {
        return latitude;
    }

    public final double getLongitude()
    {
        return longitude;
    }

    public final long getTimestamp()
    {
        return timestamp;
    }

    public final void setTimestamp(long t)
    {
        timestamp = t;
    }

    public final void setPayload(byte data[])
    {
        payload = data;
    }

    public final void setLatitude(double lat)
    {
        latitude = lat;
    }

    public final void setLongitude(double lng)
    {
        longitude = lng;
    }

    /**
     * Items start as an empty Vector and the version as "1.1"; the id, timestamp and coordinates
     * start at zero and the payload at null.
     */
    public ProtocolMessage()
    {
        items = new Vector();
        version = "1.1";
    }
}
