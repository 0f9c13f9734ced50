/*
 * Reports a location call that failed and keeps its error code; the message is built from the
 * code, so 9033 gives "location error 9033".
 */
package com.alvatec.location;

/**
 * A location request that cannot be made, with its error code.
 */
public class LocationException extends Exception {

    private final int errorCode;

    public LocationException(int errorCode) {
        super("location error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
