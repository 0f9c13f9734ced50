/*
 * Implemented by engine requests; RequestListener callbacks take one to say which request they
 * concern.
 */
package com.navbuilder.nb;

/**
 * A request of the engine that can be cancelled and asked whether it still runs. Listeners get
 * it back in each callback.
 */
public interface Request {

    void cancelRequest();

    boolean isRequestInProgress();
}
