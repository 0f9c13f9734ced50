/*
 * Extends the action event with a JSON string and its own type code. Each overridden method calls
 * ActionClientEvent first and then adds jsonData. On the wire the event is the full action form,
 * then its own block, then its own trailer.
 */
package com.valtevo.trax.shared.analytics;

import com.valtevo.trax.shared.io.Serialisor;

import java.io.IOException;

public class ActionExtClientEvent extends ActionClientEvent
{
    private String jsonData;

    public ActionExtClientEvent()
    {
        // Uses the same defaults as the parent, with the JSON string also null.
        this(-1, (short) -1, (byte) -1, null, null);
    }

    public ActionExtClientEvent(long subscriptionId, short distance, byte actionType, String eventId, String jsonData)
    {
        super(subscriptionId, distance, actionType, eventId);
        this.jsonData = jsonData;
        // The parent constructor runs first and sets CLIENT_EVT_ACTION, so this line overwrites
        // it.
        this.eventType = ClientEvent.CLIENT_EVT_ACTION_EXT;
    }

    public String getJsonData()
    {
        return jsonData;
    }

    public void setJsonData(String jsonData)
    {
        this.jsonData = jsonData;
    }

    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((jsonData == null) ? 0 : jsonData.hashCode());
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
        // Reached only when super.equals has matched every action field. A null jsonData equals
        // only another null.
        ActionExtClientEvent other = (ActionExtClientEvent) obj;
        if (jsonData == null)
        {
            if (other.jsonData != null)
                return false;
        }
        else
            if (!jsonData.equals(other.jsonData))
                return false;
        return true;
    }

    public void serialize(Serialisor s) throws IOException
    {
        super.serialize(s);
        s.writeActionExtClientEvent(this);
        s.writeZeroShortLenBytesForNewerVersion();
    }

    public void deserialize(Serialisor s) throws IOException
    {
        super.deserialize(s);
        s.readActionExtClientEvent(this);
        s.skipShortLenBytesOfNewerVersion();
    }

    public void v1SkipAware() { }

    public String toString()
    {
        // No separator is added, so the result reads like "ActionClientEvent (...)Ext: {...}".
        return super.toString() + "Ext: " + jsonData;
    }
    
    public String getTypeSpecificInfo()
    {
        // Appends "#" and jsonData, which gives "#null" when the string is unset.
        return new StringBuffer().append(super.getTypeSpecificInfo()).append("#").append(jsonData).toString() ;
    }
}
