/*
 * Carries an engine NBException to listeners, keeping its message and cause and copying its error
 * code once, at construction.
 */
package com.alvatec.common;

import com.navbuilder.nb.NBException;

/**
 * An error of an SDK request, as its listener gets it.
 */
public class NBIException extends Exception {

    private final int errorCode;

    public NBIException(NBException cause) {
        super(cause.getMessage(), cause);
        this.errorCode = cause.getErrorCode();
    }

    public int getErrorCode() {
        return errorCode;
    }
}
