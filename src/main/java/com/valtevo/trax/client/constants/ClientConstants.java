package com.valtevo.trax.client.constants;

import com.valtevo.trax.shared.io.openConnection.AdaptivePingReconnectionConfig;

/**
 * Connection settings of the client, set by the app's configuration before the client starts.
 */
public class ClientConstants {

	/**
	 * The protocol tried first (see Constants.getProtocolString).
	 */
	public static byte initialProtocolMode = 0;

	/**
	 * Whether the client moves to the other protocol after 3 minutes of errors.
	 */
	public static boolean switchProtocolsInCaseOfProblem = true;

	/**
	 * Keep-alive and reconnection of the connection to the TraX server: pings after 60 s of
	 * silence (growing by 1.5 per adaptive bin), 20 s for the answer, reconnecting after 2 s up to
	 * 5 min over 10 failures.
	 */
	public static AdaptivePingReconnectionConfig connectionConfig = new AdaptivePingReconnectionConfig(60000, 20000,
			2000, 300000, 10, 1.5, 0.5, 2, 0.1, 0.9);
}
