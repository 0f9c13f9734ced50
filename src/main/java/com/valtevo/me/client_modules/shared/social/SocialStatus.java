/*
 * Holds social state that other code reads and updates between requests: a Facebook state byte,
 * the last login type, the app id once fetched, and the latest check-in record. Each setter simply
 * replaces the stored value. Only setLastLogin reports whether the value changed, so callers can
 * react when the login type switches.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.gui.social.ICheckinAttendInfo;
import com.valtevo.me.client_modules.shared.gui.social.ISocialStatus;

/**
 * The social controller's status: Facebook state, last login type, the fetched Facebook app id
 * and the user's latest check-in.
 */
public class SocialStatus implements ISocialStatus {

    private byte facebookState = 0;
    private byte lastLogin = 0;
    private String fetchedAppId;
    private CheckinAttendInfo latestCheckinAttendInfo;

    public byte getFacebookState() {
        return facebookState;
    }

    public void setFacebookState(byte nuState) {
        facebookState = nuState;
    }

    public byte getLastLogin() {
        return lastLogin;
    }

    /** @return true if the type changed */
    public boolean setLastLogin(byte nuLastLogin) {
        // Compared before the assignment; e.g. starting from 0, setLastLogin(2) returns true and a
        // second setLastLogin(2) returns false.
        boolean changed = lastLogin != nuLastLogin;
        lastLogin = nuLastLogin;
        return changed;
    }

    public boolean hasFetchedAppId() {
        return fetchedAppId != null;
    }

    public String getFetchedAppId() {
        return fetchedAppId;
    }

    public void setFetchedAppId(String appId) {
        fetchedAppId = appId;
    }

    public void setLatestCheckinAttendInfo(CheckinAttendInfo info) {
        latestCheckinAttendInfo = info;
    }

    public ICheckinAttendInfo getUserCheckinAttendInfo() {
        return latestCheckinAttendInfo;
    }
}
