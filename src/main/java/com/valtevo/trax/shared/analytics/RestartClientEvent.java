/*
 * Tags a ClientEvent with the restart type; reading and writing are inherited unchanged.
 */
package com.valtevo.trax.shared.analytics;

/**
 * The client was started again. It carries only the base fields.
 */
public class RestartClientEvent extends ClientEvent
{
    public RestartClientEvent()
    {
        this.eventType = CLIENT_EVT_RESTART;
    }

    public void v1SkipAware() { }
}
