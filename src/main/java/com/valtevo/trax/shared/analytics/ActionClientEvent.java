/*
 * Holds an action event made of a subscription id, an event id, a list position, a distance in
 * meters and an action type. equals, hashCode and the text forms begin with the parent levels and
 * then add these fields. serialize writes the parent blocks first, then the action block, then an
 * empty trailer, and deserialize reads them back in the same order.
 */
package com.valtevo.trax.shared.analytics;

import com.valtevo.trax.shared.io.Serialisor;

import java.io.IOException;

public class ActionClientEvent extends ClientEventWithEventId
{
    /**
     * The position of the event in the event list.
     */
    private byte posInList;

    /**
     * Distance to the eventmarker in meters
     */
    private short distanceInMeters;

    /**
     * Type of the action
     */
    private byte actionType;

    public ActionClientEvent()
    {
        // This is the default form used by getEvent. Subscription id, distance and action type are
        // -1 and the event id is null. posInList stays 0 because no constructor sets it.
        this(-1,(short) -1, (byte) -1, null);
    }

    public ActionClientEvent(long subid, short distanceInMeters, byte actionType, String eventid)
    {
        super(subid);

        this.distanceInMeters = distanceInMeters;
        this.actionType = actionType;
        this.eventId = eventid;

        // Without this line eventType would stay 0, and getEvent has no case for 0.
        this.eventType = ClientEvent.CLIENT_EVT_ACTION;
    }

    public short getDistanceInMeters()
    {
        return distanceInMeters;
    }

    public void setDistanceInMeters(short distanceInMeters)
    {
        this.distanceInMeters = distanceInMeters;
    }

    public byte getActionType()
    {
        return actionType;
    }

    public void setActionType(byte actionType)
    {
        this.actionType = actionType;
    }

    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // Starts from the parent hash and folds in each field as 31 * result + value. Byte and
        // short fields widen with their sign, so a value of -1 adds -1.
        result = prime * result + actionType;
        result = prime * result + distanceInMeters;
        result = prime * result + ((eventId == null) ? 0 : eventId.hashCode());
        result = prime * result + posInList;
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
        ActionClientEvent other = (ActionClientEvent) obj;
        // These fields are compared only after super.equals has matched class, type, time,
        // first-use flag, subscription id and event id.
        if (actionType != other.actionType)
            return false;
        if (distanceInMeters != other.distanceInMeters)
            return false;
        if (posInList != other.posInList)
            return false;
        if (eventId == null)
        {
            if (other.eventId != null)
                return false;
        }
        else
            if (!eventId.equals(other.eventId))
                return false;
        return true;
    }

    public void serialize(Serialisor s) throws IOException
    {
        super.serialize(s);
        // This order must match deserialize: parent blocks first, then this block, then a
        // zero-length trailer.
        s.writeActionClientEvent(this);
        s.writeZeroShortLenBytesForNewerVersion();
    }

    public void deserialize(Serialisor s) throws IOException
    {
        super.deserialize(s);
        s.readActionClientEvent(this);
        // Mirrors the trailer written in serialize.
        s.skipShortLenBytesOfNewerVersion();
    }

    public void v1SkipAware() { }

    public byte getPosInList()
    {
        return posInList;
    }

    public void setPosInList(byte posInList)
    {
        this.posInList = posInList;
    }
    
    public String toString()
    {
        return new StringBuffer("ActionClientEvent (").append(getSubscriptionID()).append(",").append(eventId).append(",") .append(posInList).append(",").append(distanceInMeters).append(",") .append(getTime()).append(")") .toString() ;
    }
    
    public String getTypeSpecificInfo()
    {
        // For a default instance the parent levels give "#-1#null". Position, distance and type
        // then extend it to "#-1#null#0#-1#-1".
        return new StringBuffer().append(super.getTypeSpecificInfo()).append("#") .append(posInList).append("#").append(distanceInMeters).append("#") .append(actionType).toString() ;
    }
    
}
