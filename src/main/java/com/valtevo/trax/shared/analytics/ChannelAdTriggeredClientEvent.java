/*
 * Builds the analytics event for a triggered channel ad, which writes and reads its event id after
 * the subscription-level fields.
 */
package com.valtevo.trax.shared.analytics;

import com.valtevo.trax.shared.io.Serialisor;

import java.io.IOException;

/**
 * An ad event of a channel was triggered; adds the event id to the subscription id.
 */
public class ChannelAdTriggeredClientEvent extends ClientEventWithEventId
{
    public ChannelAdTriggeredClientEvent()
    {
        // The no-argument form leaves subscription id -1 and no event id.
        this(-1, null);
    }

    public ChannelAdTriggeredClientEvent(long subid, String eventId)
    {
        super(subid);
        this.eventId = eventId;
        this.eventType = ClientEvent.CLIENT_EVT_CHANNEL_AD_TRIGGERED;
    }

    public void serialize(Serialisor s) throws IOException
    {
        // Base levels go first, then this level's event id, then an empty trailer; deserialize
        // reads them back in the same order.
        super.serialize(s);
        s.writeChannelAdTriggeredClientEvent(this);
        s.writeZeroShortLenBytesForNewerVersion();
    }

    public void deserialize(Serialisor s) throws IOException
    {
        super.deserialize(s);
        s.readChannelAdTriggeredClientEvent(this);
        s.skipShortLenBytesOfNewerVersion();
    }
}
