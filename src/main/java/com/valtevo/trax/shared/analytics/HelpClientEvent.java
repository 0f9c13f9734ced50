/*
 * Records a help event with an optional screen name, and serves as the base of the tutorial event.
 * serialize writes ClientEvent's block, then the screen block and a trailer, and deserialize reads
 * them in that same order.
 */
package com.valtevo.trax.shared.analytics;

import com.valtevo.trax.shared.io.Serialisor;

import java.io.IOException;

public class HelpClientEvent extends ClientEvent
{
    private String screen;

    public HelpClientEvent()
    {
        // This constructor also runs when a TutorialClientEvent is built, and that class then
        // overwrites the type.
        this.eventType = CLIENT_EVT_HELP;
    }

    /**
     * Sets the type itself instead of calling this(), so both constructors must keep setting it.
     */
    public HelpClientEvent(String screen)
    {
        this.eventType = CLIENT_EVT_HELP;
        this.screen = screen;
    }

    public String getScreen()
    {
        return screen;
    }

    public void setScreen(String screen)
    {
        this.screen = screen;
    }

    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((screen == null) ? 0 : screen.hashCode());
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // The classes must match exactly, so a TutorialClientEvent never equals a HelpClientEvent
        // with the same screen.
        if (getClass() != obj.getClass())
            return false;
        HelpClientEvent other = (HelpClientEvent) obj;
        if (screen == null)
        {
            if (other.screen != null)
                return false;
        }
        else
            if (!screen.equals(other.screen))
                return false;
        return true;
    }

    public void serialize(Serialisor s) throws IOException
    {
        super.serialize(s);
        s.writeHelpClientEvent(this);
        s.writeZeroShortLenBytesForNewerVersion();
    }

    public void deserialize(Serialisor s) throws IOException
    {
        super.deserialize(s);
        s.readHelpClientEvent(this);
        s.skipShortLenBytesOfNewerVersion();
    }

    public void v1SkipAware() { }
    
    public String toString()
    {
        return new StringBuffer("HelpClientEvent (").append(screen).append(")").toString() ;
    }
    
    public String getTypeSpecificInfo()
    {
        // The screen "settings" gives "#settings", and an unset screen gives "#null".
        return new StringBuffer().append(super.getTypeSpecificInfo()).append("#") .append(screen).toString() ;
    }
}
