/*
 * Tags a ClientEvent with the first-start type; reading and writing are inherited unchanged.
 */
package com.valtevo.trax.shared.analytics;

/**
 * The client was started for the first time. It carries only the base fields.
 */
public class FirstClientEvent extends ClientEvent
{
    public FirstClientEvent()
    {
        this.eventType = CLIENT_EVT_FIRST;
    }

    public void v1SkipAware() { }
}
