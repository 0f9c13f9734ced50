/*
 * A single callback, handleError, takes whatever Throwable a worker thread raised.
 */
package com.navbuilder.nb;

/**
 * Receives what a protected worker thread throws.
 */
public interface NBErrorHandler {

    void handleError(Throwable t);
}
