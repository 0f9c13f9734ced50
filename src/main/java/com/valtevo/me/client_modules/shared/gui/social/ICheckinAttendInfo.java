/*
 * The place, time and comment of the local user's latest check-in, with the place given by both ID
 * and name.
 */
package com.valtevo.me.client_modules.shared.gui.social;

/**
 * The user's own latest check-in.
 */
public interface ICheckinAttendInfo {

    public String getUserCheckinPlaceId();

    public String getUserCheckinPlaceName();

    /** UTC millis, -1 while there is none */
    public long getUserCheckinTimeStamp();

    public String getUserCheckinComment();
}
