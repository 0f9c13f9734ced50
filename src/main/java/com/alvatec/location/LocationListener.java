/*
 * Callback target for fixes, error codes and state changes, passed to each call of a
 * LocationProvider.
 */
package com.alvatec.location;

/**
 * Receives location fixes, location errors (9030 no location, 9031 fix timeout, 9032 network
 * timeout, 9033 provider disabled) and provider state changes.
 */
public interface LocationListener {

    void locationUpdated(Location location);

    void onLocationError(int errorCode);

    void providerStateChanged(int state);
}
