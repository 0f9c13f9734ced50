package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.gui.social.ICheckinAttendInfo;
import com.valtevo.me.client_modules.shared.gui.social.ISocialStatus;

/**
 * The social state as the SocialController keeps it: the Facebook state, the last login type, the
 * user's latest check-in and attendances, and the Facebook app id fetched from the server.
 */
public class SocialStatus implements ISocialStatus {

	private byte facebookState = 0;
	private byte lastLogin = 0;
	private ICheckinAttendInfo latestCheckinAttendInfo;
	private String fetchedAppId;

	public byte getFacebookState() {
		return facebookState;
	}

	public void setFacebookState(byte facebookState) {
		this.facebookState = facebookState;
	}

	public byte getLastLogin() {
		return lastLogin;
	}

	/**
	 * @return true if the login type changed.
	 */
	public boolean setLastLogin(byte nuLastLogin) {
		boolean changed = nuLastLogin != lastLogin;
		lastLogin = nuLastLogin;
		return changed;
	}

	public ICheckinAttendInfo getUserCheckinAttendInfo() {
		return latestCheckinAttendInfo;
	}

	public void setLatestCheckinAttendInfo(ICheckinAttendInfo info) {
		latestCheckinAttendInfo = info;
	}

	public String getFetchedAppId() {
		return fetchedAppId;
	}

	public boolean hasFetchedAppId() {
		return fetchedAppId != null;
	}

	public void setFetchedAppId(String fetchedAppId) {
		this.fetchedAppId = fetchedAppId;
	}
}
