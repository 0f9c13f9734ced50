/*
 * Records a channel close as a subscription event typed CLIENT_EVT_CHANCLOSE; the no-argument
 * constructor uses subscription id -1.
 */
package com.valtevo.trax.shared.analytics;

/**
 * A channel was closed. The subscription id names the channel.
 */
public class ChannelCloseEvent extends ClientEventWithSubscriptionID
{
    public ChannelCloseEvent()
    {
        this(-1);
    }

    public ChannelCloseEvent(long subid)
    {
        super(subid);
        this.eventType = CLIENT_EVT_CHANCLOSE;
    }
}
