/*
 * Immutable pair of keep-alive timings, stored as given with no checks.
 * AdaptivePingReconnectionConfig overrides getPingPeriodMillis, so read the period through the
 * getter rather than assuming the stored value.
 */
package com.valtevo.trax.shared.io.openConnection;

/**
 * Keep-alive settings of a connection: how long it may stay quiet before a ping, and how long to
 * wait for the answer.
 */
public class ConnectionConfig {

	private final int pingPeriodMillis;
	private final int timeToWaitForPingResponseMillis;

	public ConnectionConfig(int pingPeriodMillis, int timeToWaitForPingResponseMillis) {
		this.pingPeriodMillis = pingPeriodMillis;
		this.timeToWaitForPingResponseMillis = timeToWaitForPingResponseMillis;
	}

	public int getPingPeriodMillis() {
		return pingPeriodMillis;
	}

	public int getTimeToWaitForPingResponseMillis() {
		return timeToWaitForPingResponseMillis;
	}
}
