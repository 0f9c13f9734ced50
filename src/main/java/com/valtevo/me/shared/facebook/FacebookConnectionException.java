/*
 * Checked exception carrying a numeric type along with its message. SocialLayer builds it from the
 * error object of a wall answer, using 1 when the type is missing.
 */
package com.valtevo.me.shared.facebook;

/**
 * A social request that the wall server or Facebook refused. Types: 1 temporary (the job is
 * retried), 2 authentication (the token is dropped), 8 too far away to check in; any other type
 * carries a message for the user.
 */
public class FacebookConnectionException extends Exception {

    private final int type;

    public FacebookConnectionException(int type, String message) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
