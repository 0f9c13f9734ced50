/*
 * Holds five independent boolean flags describing the client's state for display, each with a
 * plain getter and setter and no checks between them.
 */
package com.valtevo.trax.client.saps;

/**
 * The state of the TraX client as the app shows it.
 */
public class TraXStatus {

	/**
	 * All flags start false, so a fresh status reads as disconnected, with no position and no
	 * errors.
	 */
	private boolean connected;
	private boolean positionAvailable;
	private boolean roaming;
	private boolean authenticationError;
	private boolean serverIsOverloaded;

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isPositionAvailable() {
		return positionAvailable;
	}

	public void setPositionAvailable(boolean positionAvailable) {
		this.positionAvailable = positionAvailable;
	}

	public boolean isRoaming() {
		return roaming;
	}

	public void setRoaming(boolean roaming) {
		this.roaming = roaming;
	}

	/**
	 * The server refused the login.
	 */
	public boolean isAuthenticationError() {
		return authenticationError;
	}

	public void setAuthenticationError(boolean authenticationError) {
		this.authenticationError = authenticationError;
	}

	public boolean isServerIsOverloaded() {
		return serverIsOverloaded;
	}

	public void setServerIsOverloaded(boolean serverIsOverloaded) {
		this.serverIsOverloaded = serverIsOverloaded;
	}

	/**
	 * Prints every flag under a short label; e.g. a fresh object gives
	 * "TraXStatus(connected=false, position=false, roaming=false, authError=false,
	 * overloaded=false)".
	 */
	public String toString() {
		return "TraXStatus(connected=" + connected + ", position=" + positionAvailable + ", roaming=" + roaming
				+ ", authError=" + authenticationError + ", overloaded=" + serverIsOverloaded + ")";
	}
}
