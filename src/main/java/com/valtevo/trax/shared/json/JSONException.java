/*
 * Unchecked error type for every failure of the JSON wrappers.
 */
package com.valtevo.trax.shared.json;

/**
 * A JSON text that can't be parsed, or a value that is missing or of another type. Unchecked, as
 * callers catch it where they can handle it.
 */
public class JSONException extends RuntimeException {

	public JSONException(String message) {
		super(message);
	}

	/**
	 * Keeps org.json's message and chains its exception as the cause.
	 */
	JSONException(org.json.JSONException cause) {
		super(cause.getMessage(), cause);
	}
}
