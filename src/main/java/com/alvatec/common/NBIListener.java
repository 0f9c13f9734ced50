/*
 * Callbacks through which a request reports its start, its progress and its endings: completion,
 * error, cancellation or timeout.
 */
package com.alvatec.common;

/**
 * Life cycle callbacks of an SDK request, on the main thread.
 */
public interface NBIListener {

    void onRequestStart(NBIRequest request);

    void onRequestProgress(int percent, NBIRequest request);

    void onRequestComplete(NBIRequest request);

    void onRequestError(NBIException exception, NBIRequest request);

    void onRequestCancelled(NBIRequest request);

    void onRequestTimeOut(NBIRequest request);
}
