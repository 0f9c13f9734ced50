/*
 * A single sink for log text. The static log(message, kind) maps the kind to an Android priority
 * under one tag. The singleton forwards leveled TraX and core messages through that same method,
 * so ENABLE_LOGGING gates both paths.
 */
package com.valtevo.me.client_modules.android.service;

import android.util.Log;

import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.trax.shared.io.logging.TraXLogListener;

/**
 * Writes the log of the GUI, the core and TraX to Android's log, if logging is enabled. Kinds:
 * "ve" verbose, "st" status, "er" error.
 */
public class Logger implements TraXLogListener {

	public static boolean ENABLE_LOGGING = false;

	/**
	 * Eager singleton; the private constructor keeps it the only instance.
	 */
	private static final Logger theInstance = new Logger();

	private Logger() {
	}

	public static Logger getInstance() {
		return theInstance;
	}

	public static void log(String message, String kind) {
		if (ENABLE_LOGGING) {
			// Kinds are matched with equals on the literal, so a null or unknown kind falls
			// through to verbose.
			if ("er".equals(kind)) {
				Log.e(AndroidSettings.LOG_TAG, message);
			} else if ("st".equals(kind)) {
				Log.i(AndroidSettings.LOG_TAG, message);
			} else {
				Log.v(AndroidSettings.LOG_TAG, message);
			}
		}
	}

	/**
	 * The log of the core (CoreLog) and of TraX (TraXLog) arrives here, already filtered by level.
	 */
	@Override
	public void log(int level, String message, Throwable t) {
		// A throwable makes the entry an error. For example, level 3 with message "x" and no
		// throwable is logged verbose as "(3) x".
		log("(" + level + ") " + message + (t == null ? "" : " " + t), t == null ? "ve" : "er");
	}
}
