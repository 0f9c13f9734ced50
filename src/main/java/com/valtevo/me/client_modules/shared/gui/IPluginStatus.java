/*
 * Snapshot that the screens query for connection, positioning, sleep, busy, error, update and
 * synching state, coded as booleans, small bytes and ints.
 */
package com.valtevo.me.client_modules.shared.gui;

/**
 * The state of the plugin's backend as the screens show it.
 */
public interface IPluginStatus {

	public boolean getConnected();

	public boolean getPositionAvailable();

	/** true while standing by or hibernating */
	public boolean isInSleepMode();

	public boolean isHibernating();

	public boolean isShutDownRecommended();

	/** 0 = idle; 1 = first start; 4 = shutting down */
	public byte getBusyState();

	public String getBusyString();

	/** A bit set of the current errors. */
	public byte getErrorCode();

	/**
	 * Turns an error code, such as one from getErrorCode, into text to show.
	 */
	public String getErrorMessage(byte errorCode);

	public int getActiveStandbyServices();

	public boolean isUpdateAvailable();

	public int getUpdateVersion();

	public boolean isSynching();

	public boolean isWaitingForChannelMetadata();

	public boolean isManuallyPositioning();

	public boolean isDataConnectionAvailable();
}
