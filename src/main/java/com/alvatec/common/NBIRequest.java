/*
 * Starts a public request, cancels it and reports whether it is still running.
 */
package com.alvatec.common;

/**
 * A request of the SDK's public API.
 */
public interface NBIRequest {

    void startRequest();

    void cancelRequest();

    boolean isRequestInProgress();
}
