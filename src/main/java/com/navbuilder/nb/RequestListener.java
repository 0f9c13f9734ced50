/*
 * Each callback receives the Request it concerns; onRequestError also gets an NBException with the
 * error code, and progress comes as a percent.
 */
package com.navbuilder.nb;

/**
 * Life cycle callbacks of a request.
 */
public interface RequestListener {

    void onRequestStart(Request request);

    void onRequestProgress(int percent, Request request);

    void onRequestComplete(Request request);

    void onRequestError(NBException exception, Request request);

    void onRequestCancelled(Request request);

    void onRequestTimedOut(Request request);
}
