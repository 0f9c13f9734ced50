package com.valtevo.trax.client.constants;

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
}
