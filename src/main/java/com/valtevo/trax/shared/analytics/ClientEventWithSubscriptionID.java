/*
 * Adds a 64-bit subscription id to the base event. serialize and deserialize handle ClientEvent's
 * block first, then the subscription block and its trailer, so subclass blocks come after these.
 */
package com.valtevo.trax.shared.analytics;

import com.valtevo.trax.shared.io.Serialisor;

import java.io.IOException;

public abstract class ClientEventWithSubscriptionID extends ClientEvent
{
    /**
     * The subscription ID
     */
    private long subscriptionID;

    /**
     * The subclass default constructors pass -1 here.
     */
    public ClientEventWithSubscriptionID(long subid)
    {
        this.subscriptionID = subid;
    }

    public long getSubscriptionID()
    {
        return subscriptionID;
    }

    public void setSubscriptionID(long subscriptionID)
    {
        this.subscriptionID = subscriptionID;
    }

    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // Folds the long into an int. For -1 the shifted value is 0xFFFFFFFF and the XOR is
        // 0xFFFFFFFF00000000. The int cast keeps the low 32 bits, so the default id adds 0.
        result = prime * result + (int) (subscriptionID ^ (subscriptionID >>> 32));
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // super.equals already rejects null and other classes, so the cast below cannot fail.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        ClientEventWithSubscriptionID other = (ClientEventWithSubscriptionID) obj;
        if (subscriptionID != other.subscriptionID)
            return false;
        return true;
    }

    public void serialize(Serialisor s) throws IOException
    {
        super.serialize(s);
        s.writeSubscriptionClientEvent(this);
        s.writeZeroShortLenBytesForNewerVersion();
    }

    public void deserialize(Serialisor s) throws IOException
    {
        super.deserialize(s);
        s.readSubscriptionClientEvent(this);
        s.skipShortLenBytesOfNewerVersion();
    }

    public void v1SkipAware() { }
    
    public String toString()
    {
        // Shows only the subscription id, and subclasses that override toString replace this text.
        return new StringBuffer("ClientEventWithSubscriptionID (").append(subscriptionID).append(")").toString() ;
    }
    
    public String getTypeSpecificInfo()
    {
        return new StringBuffer().append(super.getTypeSpecificInfo()).append("#").append(subscriptionID).toString() ;
    }
    
}
