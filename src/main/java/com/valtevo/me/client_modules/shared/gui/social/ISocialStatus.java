package com.valtevo.me.client_modules.shared.gui.social;

/**
 * The social state of the local user, as the social controller hands it to its listeners.
 */
public interface ISocialStatus {

    /** 0 logged out, 2 connected to Facebook */
    public byte getFacebookState();

    /** the login type last used: ISocialController.LOGIN_* */
    public byte getLastLogin();

    /** the user's own check-in, or null before any is known */
    public ICheckinAttendInfo getUserCheckinAttendInfo();
}
