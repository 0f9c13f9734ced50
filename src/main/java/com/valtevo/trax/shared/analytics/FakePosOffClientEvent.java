/*
 * Tags a ClientEvent with the fake-position-off type; reading and writing are inherited unchanged
 * from ClientEvent.
 */
package com.valtevo.trax.shared.analytics;

/**
 * The manual (fake) position was switched off. It carries only the base fields.
 */
public class FakePosOffClientEvent extends ClientEvent
{
    public FakePosOffClientEvent()
    {
        this.eventType = CLIENT_EVT_FAKEPOSOFF;
    }

    public void v1SkipAware() { }
}
