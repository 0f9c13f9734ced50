/*
 * Holds the plugin's current state for the GUI through IPluginStatus: connection, roaming,
 * positioning, sleep and busy states, update information and error flags. update copies the
 * connection-related fields from a TraXStatus and maintains the server-overload error. Errors are
 * kept as a bit mask in errorCode, with optional per-code messages in a separate table. Setting or
 * clearing a bit does not touch the table, so callers pair the two calls, as update does.
 */
package com.valtevo.me.client_modules.shared;

import com.valtevo.me.client_modules.shared.gui.IPluginStatus;
import com.valtevo.trax.client.saps.TraXStatus;

import java.util.Hashtable;

public class PluginStatus implements IPluginStatus {

	/** error messages by error code */
	private Hashtable errorMessages;

	/** is this plugin instance connected to the trax network */
	private boolean connected = false;

	/** is the plugin trying to synch with the server */
	private boolean synching = true;

	/** is the plugin still waiting for channel metadata to arrive */
	private boolean waitingForChannelMetadata = true;

	/** is the positioning done manually */
	private boolean isManualPositioning = false;

	/** is the plugin activated */
	private boolean activated;

	/** true if there is a suitable update */
	private boolean updateAvailable;

	/** version context for needed Update */ 
	private int updateVersion = DefaultOptions.VERSION;
	
	/**
	 * in some cases, the Plugin recommends to update.
	 */
	private String optionalUpdateUrl;
	
	/** is this plugin instance in a roaming condition */
	private boolean roaming;

	/** is a position available */
	private boolean positionAvailable;

	/** is the plugin busy processing */
	private byte busyState;

	/** 0 = awake, 1 = standby, 2 = hibernating */
	private byte sleepState;

	/** description of the current busy state */
	private String busyString = "";
	
	private boolean dataConnectionAvailable = true;

	/**
	 * Bit mask of active error codes, where 0x10 marks server overload; it changes only through
	 * setErrorCode, unsetErrorCode and unsetAllErrors.
	 */
	private byte errorCode;

	private boolean shutDownRecommended = false;
	
	private int activeStandbyServices = 0;

	public PluginStatus() {
		errorMessages = new Hashtable();
	}

	@Override
	public boolean getPositionAvailable() {
		return positionAvailable;
	}

	protected void setPositionAvailable(boolean positionAvailable) {
		this.positionAvailable = positionAvailable;
	}

	public void update(TraXStatus status) {
		if (status.isAuthenticationError()) {
			CoreLog.log((byte) 3, "[PushPluginController] ## AUTHENTICATION ERROR in TraXStatus! ##");
		}
		setRoaming( status.isRoaming());
		// Compared before setConnected, so that only a change from disconnected to connected
		// records LAST_CONNECTION_TIME.
		if (getConnected() == false && status.isConnected() == true) {
			InfoCollector.LAST_CONNECTION_TIME = System.currentTimeMillis();
		}
		setConnected(status.isConnected());
		setPositionAvailable(status.isPositionAvailable());
		// error code 0x10: server overload
		boolean overloadFlagSet = ((errorCode&0x10) != 0);
		// Acts only when the server flag and bit 0x10 disagree, so repeated updates with the same
		// overload state leave the code and message alone.
		if( status.isServerIsOverloaded() != overloadFlagSet) {
			// Bit clear while the server reports overload: set bit 16 (0x10) and store its message
			// from string key 142; otherwise clear both.
			if(!overloadFlagSet) {
				// server overload flag is coming in - display
				setErrorCode((byte) 16);
				setErrorMessage((byte) 16, StringProvider.instance().getString((short) 142));				
			} else {
				// server overload flag is coming out - don't display
				unsetErrorCode((byte) 16);
				setErrorMessage((byte) 16, null);				
			}
		}
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean getConnected() {
		return connected;
	}

	public void setSynching(boolean isSynching) {
		this.synching = isSynching;
	}

	public boolean isSynching() {
		return synching;
	}

	/**
	 * Always reports zero unread events.
	 */
	public int getUnreadEvents() {
		return 0;
	}

	protected void setActivated(boolean activated) {
		this.activated = activated;
	}

	public boolean isActivated() {
		return activated;
	}

	public boolean isWaitingForChannelMetadata() {
		return waitingForChannelMetadata;
	}

	public void setWaitingForChannelMetadata(boolean waitingForMetadata) {
		this.waitingForChannelMetadata = waitingForMetadata;
	}

	public boolean isUpdateAvailable() {
		return updateAvailable;
	}

	protected void setUpdateAvailable(boolean updateAvailable) {
		this.updateAvailable = updateAvailable;
	}

	public boolean isRoaming() {
		return roaming;
	}

	public String getBusyString() {
		return busyString;
	}

	public byte getBusyState() {
		return busyState;
	}
	
	public boolean isManuallyPositioning() {
		return this.isManualPositioning;
	}
	
	
	protected void setManuallyPositioning(boolean nowManualPositioning) {
		this.isManualPositioning = nowManualPositioning;
	}


	public String getErrorMessage(byte errorCode) {
		// Messages are keyed by the Byte of the code, so 16 finds the overload message; a code
		// with no entry gives null.
		return (String) errorMessages.get(new Byte(errorCode));
	}

	public void setErrorMessage(byte errorCode, String errorMessage) {
		// A null message removes the entry, so getErrorMessage then returns null for that code.
		if (errorMessage == null) {
			errorMessages.remove(new Byte(errorCode));
		} else {
			errorMessages.put(new Byte(errorCode), errorMessage);
		}
	}

	protected void setRoaming(boolean roaming) {
		this.roaming = roaming;
	}

	public void setBusy(byte busyState) {
		this.busyState = busyState;
	}

	public void setBusyString(String tmp) {
		this.busyString = tmp;
	}

	protected void setErrorCode(byte errorCode) {
		// ORs bits in, e.g. 0x02 then 0x10 gives 0x12, so several codes can be active at once.
		this.errorCode |= errorCode;
	}

	protected void unsetErrorCode(byte errorCode) {
		// Clears only the given bits: 0x12 with 0x10 leaves 0x02.
		this.errorCode &= ~errorCode;
	}

	public void unsetAllErrors() {
		// Clears every bit but leaves the stored messages in errorMessages.
		errorCode = 0;
	}

	public byte getErrorCode() {
		return errorCode;
	}

	public boolean isInSleepMode() {
		// True for both standby (1) and hibernating (2).
		return sleepState != 0;
	}

	public boolean isHibernating() {
		return sleepState == 2;
	}

	public void setSleepState(byte nuSleepState) {
		sleepState = nuSleepState;
	}

	public void setActiveStandbyServices(int nuActiveStandbyService) {
		activeStandbyServices = nuActiveStandbyService;
	}

	public int getActiveStandbyServices() {
		return activeStandbyServices;
	}

	public boolean isShutDownRecommended() {
		return shutDownRecommended;
	}

	public void setShutDownRecommended(boolean shutDownRecommended) {
		this.shutDownRecommended = shutDownRecommended;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(connected ? "" : "not ").append("connected, ");
		sb.append(synching ? "" : "not ").append("synching, ");
		sb.append(errorCode == 0 ? "no errors, " : "errors "+errorCode+", ");
		sb.append(busyState == 0 ? "not busy, " : "busy: "+busyString+", ");
		// Example output: "connected, synching, errors 16, not busy, standby"; any sleepState
		// other than 0 or 1 prints hibernating.
		sb.append(( sleepState == 0 ? "awake" : sleepState == 1 ? "standby" : "hibernating"));
		return sb.toString();
	}

	public void setDataConnectionAvailable(boolean dataConnectionAvailable) {
		this.dataConnectionAvailable = dataConnectionAvailable;
	}

	public boolean isDataConnectionAvailable() {
		return dataConnectionAvailable;
	}

	public void setOptionalUpdateUrl(String optionalUpdateUrl) {
		this.optionalUpdateUrl = optionalUpdateUrl;
	}

	public String getOptionalUpdateUrl() {
		return optionalUpdateUrl;
	}

	/**
	 * Starts at DefaultOptions.VERSION until setUpdateVersion replaces it.
	 */
	public int getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(int versionParam) {
		updateVersion = versionParam;
	}
}
