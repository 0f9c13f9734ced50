/*
 * Holds one process-wide provider in a static field guarded by the class lock. getInstance creates
 * a NavLocationProvider on the first call that has a non-null context. Later calls return that
 * provider and ignore their arguments, and onDestroy clears it.
 */
package com.alvatec.location;

import com.alvatec.common.NBIContext;

import zendelia.NavLocationProvider;

/**
 * Gives location fixes: one-shot fixes of a kind (0 network, 2 GPS, -1 cached, -2 tracking, any
 * other the best of GPS and network) or continuous ones. There is one provider; getInstance with
 * a context makes it the first time, and with none returns it.
 */
public abstract class LocationProvider {

    private static LocationProvider instance;

    public static synchronized LocationProvider getInstance(NBIContext context, LocationConfig config) {
        // A null context before any provider exists returns null, so the first call must pass a
        // context; the config is read only at creation.
        if (instance == null && context != null) {
            instance = new NavLocationProvider(context, config);
        }
        return instance;
    }

    public abstract void getOneFix(LocationListener listener, int type) throws LocationException;

    public abstract void startReceivingFixes(LocationListener listener) throws LocationException;

    public abstract void cancelGetLocation(LocationListener listener) throws LocationException;

    public abstract void stopReceivingFixes(LocationListener listener) throws LocationException;

    public abstract void stop();

    public abstract void forceStop();

    public abstract int getState();

    public abstract int getApiLevel();

    /** Releases the provider; the next getInstance with a context makes a new one. */
    public void onDestroy() {
        // Locks the same class object that the static synchronized getInstance uses, so clearing
        // and creating cannot interleave. A provider that has already been replaced leaves the
        // newer one in place.
        synchronized (LocationProvider.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void onLowMemory() {
    }
}
