/*
 * Tags a ClientEvent with the ads-off type; all reading and writing is inherited.
 */
package com.valtevo.trax.shared.analytics;

/**
 * Ads were switched off. It carries only the base fields.
 */
public class AdsOffClientEvent extends ClientEvent
{
    public AdsOffClientEvent()
    {
        this.eventType = CLIENT_EVT_ADSOFF;
    }

    public void v1SkipAware() { }
}
