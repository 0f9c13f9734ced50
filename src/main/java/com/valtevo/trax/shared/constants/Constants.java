/*
 * Holds the protocol ids that both sides share and turns a protocol id into a readable name.
 */
package com.valtevo.trax.shared.constants;

/**
 * Values that client and server share.
 */
public class Constants {

	/**
	 * Protocol 0: a persistent socket connection.
	 */
	public static final byte PROTOCOL_OPEN_CONNECTION = 0;

	/**
	 * Protocol 1: request and answer over HTTP ("http-injection").
	 */
	public static final byte PROTOCOL_HTTP = 1;

	public static String getProtocolString(byte protocol) {
		switch (protocol) {
		case PROTOCOL_OPEN_CONNECTION:
			return "open connection";
		case PROTOCOL_HTTP:
			return "http";
		default:
			// Any other byte falls through with its number, e.g. 5 gives "unknown protocol 5".
			return "unknown protocol " + protocol;
		}
	}
}
