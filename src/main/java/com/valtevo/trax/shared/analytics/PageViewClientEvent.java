/*
 * A page view tied to a subscription and an event id, with a list position and a read time in
 * milliseconds added. Serialization passes through the ClientEvent and subscription levels before
 * writing its own block and trailer. equals and hashCode extend those of the event-id level.
 */
package com.valtevo.trax.shared.analytics;

import com.valtevo.trax.shared.io.Serialisor;

import java.io.IOException;

public class PageViewClientEvent extends ClientEventWithEventId
{
    private byte posInList;
    private int timeReadInMillis;

    public PageViewClientEvent()
    {
        // Uses subscription -1. The event id stays null and both page fields stay 0 until they are
        // set.
        this(-1);
    }

    public PageViewClientEvent(long subid)
    {
        super(subid);
        this.eventType = ClientEvent.CLIENT_EVT_PAGE;
    }

    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // Starting from parent hash h, a position of 2 and a read time of 500 give 31 * (31 * h +
        // 2) + 500.
        result = prime * result + posInList;
        result = prime * result + timeReadInMillis;
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        PageViewClientEvent other = (PageViewClientEvent) obj;
        if (posInList != other.posInList)
            return false;
        if (timeReadInMillis != other.timeReadInMillis)
            return false;
        return true;
    }

    public int getTimeReadInMillis()
    {
        return timeReadInMillis;
    }

    public void setTimeReadInMillis(int timeReadInMillis)
    {
        this.timeReadInMillis = timeReadInMillis;
    }

    public byte getPosInList()
    {
        return posInList;
    }

    public void setPosInList(byte posInList)
    {
        this.posInList = posInList;
    }

    public void serialize(Serialisor s) throws IOException
    {
        super.serialize(s);
        s.writePageViewClientEvent(this);
        s.writeZeroShortLenBytesForNewerVersion();
    }

    public void deserialize(Serialisor s) throws IOException
    {
        super.deserialize(s);
        s.readPageViewClientEvent(this);
        s.skipShortLenBytesOfNewerVersion();
    }

    public void v1SkipAware() { }
    
    public String toString()
    {
        // Shows the event id, position and read time, but not the subscription id.
        return new StringBuffer("PageViewClientEvent (").append(eventId).append(",").append(posInList).append(",") .append(timeReadInMillis).append(")") .toString() ;
    }
    
    public String getTypeSpecificInfo()
    {
        // A default instance builds "" then "#-1" then "#-1#null" then "#-1#null#0#0".
        return new StringBuffer().append(super.getTypeSpecificInfo()).append("#").append(posInList).append("#").append(timeReadInMillis).toString() ;
    }
    
}
