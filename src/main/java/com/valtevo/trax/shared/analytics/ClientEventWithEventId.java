/*
 * Adds a nullable event id to subscription-based events and folds it into equality, the hash and
 * the '#'-joined info string. It has no serialize override, so serialization goes straight from
 * the subscription level to the subclasses.
 */
package com.valtevo.trax.shared.analytics;

public abstract class ClientEventWithEventId extends ClientEventWithSubscriptionID
{
    /**
     * The id of the event this client event refers to
     */
    protected String eventId;

    public ClientEventWithEventId(long subid)
    {
        super(subid);
    }

    public String getEventId()
    {
        return eventId;
    }

    public void setEventId(String eventId)
    {
        this.eventId = eventId;
    }

    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // A null id adds 0 here.
        result = prime * result + ((eventId == null) ? 0 : eventId.hashCode());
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
        ClientEventWithEventId other = (ClientEventWithEventId) obj;
        // Two null ids count as equal, and a null id never equals a non-null one.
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
    
    public String getTypeSpecificInfo()
    {
        // For subscription 7 and no event id this gives "" then "#7" then "#7#null".
        return new StringBuffer().append(super.getTypeSpecificInfo()).append("#").append(eventId).toString() ;
    }
}
