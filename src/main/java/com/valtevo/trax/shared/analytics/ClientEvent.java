/*
 * Root of the client event hierarchy. It holds the creation time, the first-use and roaming flags
 * and a byte type code. Its serialize writes the first block of every event. getEvent turns a type
 * code back into an empty instance of the matching subclass. Subclasses set eventType in their
 * constructors, and the shown subclasses extend equals, hashCode, serialize and
 * getTypeSpecificInfo by calling these versions first.
 */
package com.valtevo.trax.shared.analytics;

import com.valtevo.trax.shared.io.Serialisable;
import com.valtevo.trax.shared.io.Serialisor;

import java.io.IOException;

public abstract class ClientEvent implements Serialisable
{
    /**
     * Each code must stay unique and match a case in getEvent, because that switch is the only
     * place a code becomes an object. No constant uses 9.
     */
    public final static byte CLIENT_EVT_HELP = 1;
    public final static byte CLIENT_EVT_RESTART = 2;
    public final static byte CLIENT_EVT_TUTORIAL = 3;
    public final static byte CLIENT_EVT_FIRST = 4;
    public final static byte CLIENT_EVT_CHANOPEN = 5;
    public final static byte CLIENT_EVT_ACTION = 6;
    public final static byte CLIENT_EVT_CHANCLOSE = 7;
    public final static byte CLIENT_EVT_PAGE = 8;
    public final static byte CLIENT_EVT_ADSON = 10;
    public final static byte CLIENT_EVT_ADSOFF = 11;
    public final static byte CLIENT_EVT_FAKEPOSON = 12;
    public final static byte CLIENT_EVT_FAKEPOSOFF = 13;
    public final static byte CLIENT_EVT_CHANNEL_AD_TRIGGERED = 14;
    public final static byte CLIENT_EVT_ACTION_EXT = 15;

    public final static byte CLIENT_EVT_GENERIC_JSON = 16;

    /**
     * The time the event was created
     */
    private long time;

    /**
     * First time usage flag
     */
    protected boolean firstTimeUsage;

    /**
     * Event was created while roaming
     */
    protected boolean roaming;

    /**
     * The type of the object instance has to one of the above defined types
     */
    protected byte eventType;

    /**
     * Reads the base fields and then skips a trailer, mirroring serialize. Subclass blocks follow
     * this pair in the stream.
     */
    public void deserialize(Serialisor s) throws IOException
    {
        s.readClientEvent(this);
        s.skipShortLenBytesOfNewerVersion();
    }

    public void serialize(Serialisor s) throws IOException
    {
        s.writeClientEvent(this);
        s.writeZeroShortLenBytesForNewerVersion();
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    /**
     * Returns a new default-constructed event, ready to be filled by deserialize or the setters.
     * Codes with no case, such as 0 or 9, throw RuntimeException.
     */
    public static ClientEvent getEvent(byte type)
    {
        switch (type)
        {
            case CLIENT_EVT_HELP:
                return new HelpClientEvent();

            case CLIENT_EVT_TUTORIAL:
                return new TutorialClientEvent();

            case CLIENT_EVT_RESTART:
                return new RestartClientEvent();

            case CLIENT_EVT_PAGE:
                return new PageViewClientEvent();

            case CLIENT_EVT_FIRST:
                return new FirstClientEvent();

            case CLIENT_EVT_CHANOPEN:
                return new ChannelOpenClientEvent();

            case CLIENT_EVT_CHANCLOSE:
                return new ChannelCloseEvent();

            case CLIENT_EVT_ACTION:
                return new ActionClientEvent();

            case CLIENT_EVT_ACTION_EXT:
                return new ActionExtClientEvent();

            case CLIENT_EVT_ADSON:
                return new AdsOnClientEvent();

            case CLIENT_EVT_ADSOFF:
                return new AdsOffClientEvent();

            case CLIENT_EVT_FAKEPOSON:
                return new FakePosClientEvent();

            case CLIENT_EVT_FAKEPOSOFF:
                return new FakePosOffClientEvent();

            case CLIENT_EVT_CHANNEL_AD_TRIGGERED:
                return new ChannelAdTriggeredClientEvent();
            
            case CLIENT_EVT_GENERIC_JSON:
                return new GenericJSONClientEvent();

            default:
                throw new RuntimeException("Unknown client event id " + type);
        }
    }

    public byte getEventType()
    {
        return eventType;
    }

    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Example: with eventType 6, firstTimeUsage false and time 0, the steps give 31 + 6 = 37,
        // then 31 * 37 + 1237 = 2384, then 31 * 2384 + 0 = 73904. roaming takes no part in the
        // hash.
        result = prime * result + eventType;
        result = prime * result + (firstTimeUsage ? 1231 : 1237);
        // XOR-ing the high and low halves folds the 64-bit time into an int.
        result = prime * result + (int) (time ^ (time >>> 32));
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The classes must match exactly, so a subclass instance never equals a parent instance
        // even when their fields agree.
        if (getClass() != obj.getClass())
            return false;
        ClientEvent other = (ClientEvent) obj;
        if (eventType != other.eventType)
            return false;
        if (firstTimeUsage != other.firstTimeUsage)
            return false;
        if (time != other.time)
            return false;
        return true;
    }

    public boolean isFirstTimeUsage()
    {
        return firstTimeUsage;
    }

    public void setFirstTimeUsage(boolean firstTimeUsage)
    {
        this.firstTimeUsage = firstTimeUsage;
    }

    public void setEventType(byte eventType)
    {
        this.eventType = eventType;
    }
    
    public String getTypeSpecificInfo()
    {
        // Returns an empty base string, which each level extends with "#" and its own values.
        return "" ;
    }
}
