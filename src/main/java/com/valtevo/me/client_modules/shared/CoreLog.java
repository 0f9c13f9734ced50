/*
 * Static logging gate shared by the whole core. setLogLevel moves the threshold, and log filters
 * each message by it and hands the ones that pass to the registered listener or prints them.
 */
package com.valtevo.me.client_modules.shared;

import com.valtevo.trax.shared.io.logging.TraXLogListener;

/**
 * Logging of the core by level: 0 = verbose, 1 = info, 2 = warning, 3 = error. A message is logged
 * if its level is at least the log level; a log level of 4 logs nothing.
 */
public class CoreLog {

	public static final byte LEVEL_VERBOSE = 0, LEVEL_INFO = 1, LEVEL_WARNING = 2, LEVEL_ERROR = 3;

	/**
	 * Starts at warning, so verbose and info lines stay hidden until setLogLevel lowers it.
	 */
	private static byte logLevel = LEVEL_WARNING;

	/** Where the core's log lines go; without one they go to the standard output. */
	private static TraXLogListener listener = null;

	public static void setLogLevel(byte nuLogLevel) {
		logLevel = nuLogLevel;
	}

	/**
	 * Package-private; code outside the package reaches it through PushPluginController.setLogger.
	 */
	static void setLogListener(TraXLogListener nuListener) {
		listener = nuListener;
	}

	public static boolean canLog(byte level) {
		return level >= logLevel;
	}

	public static boolean canLogV() {
		return canLog(LEVEL_VERBOSE);
	}

	public static boolean canLogW() {
		return canLog(LEVEL_WARNING);
	}

	public static boolean canLogE() {
		return canLog(LEVEL_ERROR);
	}

	public static void v(String message) {
		log(LEVEL_VERBOSE, message);
	}

	public static void w(String message) {
		log(LEVEL_WARNING, message);
	}

	public static void e(String message) {
		log(LEVEL_ERROR, message);
	}

	public static void log(byte level, String message) {
		if (canLog(level)) {
			// Read once into a local, so a listener swapped in or cleared by another thread
			// between the check and the call cannot lead to a call on null.
			TraXLogListener l = listener;
			if (l != null) {
				l.log(level, message, null);
			} else {
				System.out.println("[core " + level + "] " + message);
			}
		}
	}
}
