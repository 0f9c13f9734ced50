/*
 * A free-form event that carries only a JSON string on top of the base fields, with no
 * subscription or event id. On the wire it is ClientEvent's block, then its own block, then its
 * own trailer. Equality adds jsonData to the base comparison.
 */
package com.valtevo.trax.shared.analytics;

import com.valtevo.trax.shared.io.Serialisor;

import java.io.IOException;

public class GenericJSONClientEvent extends ClientEvent
{
    private String jsonData;
    
    public GenericJSONClientEvent()
    {
        // No superclass constructor sets a type, so this line alone gives the code that getEvent
        // maps back to this class.
        eventType = CLIENT_EVT_GENERIC_JSON;
    }
    
    public GenericJSONClientEvent(String jsonData)
    {
        // Chains to the no-arg constructor so the type code is set here as well.
        this();
        this.jsonData = jsonData;
    }

    public String getJsonData()
    {
        return jsonData;
    }

    public void setJsonData(String jsonData)
    {
        this.jsonData = jsonData;
    }
    
    public String toString()
    {
        return new StringBuffer("GenericStringClientEvent (").append(jsonData).append(")").toString() ;
    }

    public void serialize(Serialisor s) throws IOException
    {
        super.serialize(s);
        s.writeGenericJSONClientEvent(this);
        s.writeZeroShortLenBytesForNewerVersion();
    }

    public void deserialize(Serialisor s) throws IOException
    {
        super.deserialize(s);
        s.readGenericJSONClientEvent(this);
        s.skipShortLenBytesOfNewerVersion();
    }

    public void v1SkipAware() { }
    
    public String getTypeSpecificInfo()
    {
        // ClientEvent contributes an empty string, so the result is "#" plus jsonData, or "#null"
        // when the string is unset.
        return new StringBuffer().append(super.getTypeSpecificInfo()).append("#").append(this.jsonData).toString() ;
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
        GenericJSONClientEvent other = (GenericJSONClientEvent) obj;
        // A null jsonData equals only another null.
        if (this.jsonData == null)
        {
            if (other.jsonData != null)
                return false;
        }
        else
            if (!this.jsonData.equals(other.jsonData))
                return false;
        return true;
    }
}
