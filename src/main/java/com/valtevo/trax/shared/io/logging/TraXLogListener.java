/*
 * Lets the platform take over TraXLog's output.
 */
package com.valtevo.trax.shared.io.logging;

/**
 * Receives every message that TraXLog lets through; the platform's logger implements it.
 */
public interface TraXLogListener {

	/**
	 * t is null for messages logged without one.
	 */
	void log(int level, String message, Throwable t);
}
