/*
 * Immutable reconnect back-off limits layered on the keep-alive timings; the first two constructor
 * arguments go straight through to ConnectionConfig.
 */
package com.valtevo.trax.shared.io.openConnection;

/**
 * Adds the reconnect back-off: the wait grows linearly from min to max over problemsToReachMax
 * failed attempts.
 */
public class ReconnectionConfig extends ConnectionConfig {

	private final int reconnectionTimeoutMinMillis;
	private final int reconnectionTimeoutMaxMillis;
	private final int problemsToReachMax;

	/**
	 * Values are stored unchecked, so keeping min ≤ max and a positive problemsToReachMax is up to
	 * the caller.
	 */
	public ReconnectionConfig(int pingPeriodMillis, int timeToWaitForPingResponseMillis,
			int reconnectionTimeoutMinMillis, int reconnectionTimeoutMaxMillis, int problemsToReachMax) {
		super(pingPeriodMillis, timeToWaitForPingResponseMillis);
		this.reconnectionTimeoutMinMillis = reconnectionTimeoutMinMillis;
		this.reconnectionTimeoutMaxMillis = reconnectionTimeoutMaxMillis;
		this.problemsToReachMax = problemsToReachMax;
	}

	public int getReconnectionTimeoutMinMillis() {
		return reconnectionTimeoutMinMillis;
	}

	public int getReconnectionTimeoutMaxMillis() {
		return reconnectionTimeoutMaxMillis;
	}

	public int getProblemsToReachMax() {
		return problemsToReachMax;
	}
}
