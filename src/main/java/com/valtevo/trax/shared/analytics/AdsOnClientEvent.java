/*
 * Tags a ClientEvent with the ads-on type; all reading and writing is inherited.
 */
package com.valtevo.trax.shared.analytics;

/**
 * Ads were switched on. It carries only the base fields.
 */
public class AdsOnClientEvent extends ClientEvent
{
    public AdsOnClientEvent()
    {
        this.eventType = CLIENT_EVT_ADSON;
    }

    public void v1SkipAware() { }
}
