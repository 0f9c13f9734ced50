/*
 * A help event that also records how long the tutorial was shown, in milliseconds, and inherits
 * the screen. On the wire it is ClientEvent's block, the help block with its trailer, and then the
 * tutorial block. Its trailer uses an int length, not a short one.
 */
package com.valtevo.trax.shared.analytics;

import com.valtevo.trax.shared.io.Serialisor;

import java.io.IOException;

public class TutorialClientEvent extends HelpClientEvent
{
    private int timeShownInMillis;

    public TutorialClientEvent()
    {
        // The implicit HelpClientEvent() call sets CLIENT_EVT_HELP first, and this line then
        // overwrites it with CLIENT_EVT_TUTORIAL.
        this.eventType = CLIENT_EVT_TUTORIAL;
    }

    public int getTimeShownInMillis()
    {
        return timeShownInMillis;
    }

    public void setTimeShownInMillis(int timeShownInMillis)
    {
        this.timeShownInMillis = timeShownInMillis;
    }

    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + timeShownInMillis;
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
        TutorialClientEvent other = (TutorialClientEvent) obj;
        if (timeShownInMillis != other.timeShownInMillis)
            return false;
        return true;
    }

    public void serialize(Serialisor s) throws IOException
    {
        super.serialize(s);
        s.writeTutorialClientEvent(this);
        // Uses the int-length trailer, which deserialize pairs with skipIntLenBytesOfNewerVersion,
        // so the two must change together.
        s.writeZeroIntLenBytesForNewerVersion();
    }

    public void deserialize(Serialisor s) throws IOException
    {
        super.deserialize(s);
        s.readTutorialClientEvent(this);
        s.skipIntLenBytesOfNewerVersion();
    }

    public void v1SkipAware() { }
    
    public String toString()
    {
        // Shows only the time shown, not the screen.
        return new StringBuffer("TutorialClientEvent (").append(timeShownInMillis).append(")").toString() ;
    }
    
    public String getTypeSpecificInfo()
    {
        return new StringBuffer().append(super.getTypeSpecificInfo()).append("#") .append(timeShownInMillis).toString() ;
    }
}
