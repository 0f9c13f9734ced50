/*
 * Filters messages by one global level and passes them to an optional listener or prints them.
 * setLoglevel and setLogListener change this for every caller at once.
 */
package com.valtevo.trax.shared.io.logging;

/**
 * Static log of the TraX layer. A message of level n is logged when n >= the set level; the
 * client logs at 2, 3, 4 and 7, so level 7 keeps only the important ones and 8 turns logging off.
 * Without a listener, messages go to System.out.
 */
public class TraXLog {

	private static int loglevel = 7;

	private static TraXLogListener listener;

	public static void setLoglevel(int level) {
		loglevel = level;
	}

	public static void setLogListener(TraXLogListener l) {
		listener = l;
	}

	public static boolean isLoggable(int level) {
		return level >= loglevel;
	}

	public static void log(int level, String message) {
		log(level, message, null);
	}

	public static void log(int level, String message, Throwable t) {
		if (!isLoggable(level))
			return;
		// Reading the field once means a listener removed by another thread between the check and
		// the call can't cause a NullPointerException.
		TraXLogListener l = listener;
		if (l != null) {
			l.log(level, message, t);
		} else {
			System.out.println("[TraX " + level + "] " + message + (t == null ? "" : " " + t));
		}
	}
}
