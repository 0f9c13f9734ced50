/*
 * Called on shutdown with a short code that gives the reason.
 */
package com.navbuilder.nb;

public interface ShutdownListener {

    void onShutdown(short reason);
}
