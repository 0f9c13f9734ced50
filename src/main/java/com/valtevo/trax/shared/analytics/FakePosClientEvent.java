/*
 * Tags a ClientEvent with the fake-position-on type; reading and writing are inherited unchanged.
 */
package com.valtevo.trax.shared.analytics;

/**
 * A manual (fake) position was switched on. It carries only the base fields.
 */
public class FakePosClientEvent extends ClientEvent
{
    public FakePosClientEvent()
    {
        this.eventType = CLIENT_EVT_FAKEPOSON;
    }

    public void v1SkipAware() { }
}
