/*
 * Records a channel open as a subscription event typed CLIENT_EVT_CHANOPEN; the no-argument
 * constructor uses subscription id -1.
 */
package com.valtevo.trax.shared.analytics;

/**
 * A channel was opened. The subscription id names the channel.
 */
public class ChannelOpenClientEvent extends ClientEventWithSubscriptionID
{
    public ChannelOpenClientEvent()
    {
        this(-1);
    }

    public ChannelOpenClientEvent(long subid)
    {
        super(subid);
        this.eventType = CLIENT_EVT_CHANOPEN;
    }
}
