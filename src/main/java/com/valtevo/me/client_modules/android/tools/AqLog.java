/*
 * Wraps android.util.Log so that every message goes out under one tag, with a bracketed name in
 * front that prefix derives from whatever the caller passes.
 */
package com.valtevo.me.client_modules.android.tools;

import android.util.Log;

import com.valtevo.me.client_modules.android.AndroidSettings;

/**
 * Logging to Android's log under the app's tag. The tag source may be a String, a Class or the
 * calling object; its simple name is put in front of the message.
 */
public class AqLog {

	public static void d(Object tagSource, String msg) {
		Log.d(AndroidSettings.LOG_TAG, prefix(tagSource) + msg);
	}

	public static void i(Object tagSource, String msg) {
		Log.i(AndroidSettings.LOG_TAG, prefix(tagSource) + msg);
	}

	public static void w(Object tagSource, String msg) {
		Log.w(AndroidSettings.LOG_TAG, prefix(tagSource) + msg);
	}

	public static void e(Object tagSource, String msg) {
		Log.e(AndroidSettings.LOG_TAG, prefix(tagSource) + msg);
	}

	/**
	 * A String is used as it is, a Class gives its simple name, and any other object gives its
	 * runtime class's simple name: an instance of a class Loader gives "[Loader] ". Null gives no
	 * prefix at all, and an anonymous class, whose simple name is empty, gives "[] ".
	 */
	private static String prefix(Object tagSource) {
		String name;
		if (tagSource instanceof String) {
			name = (String) tagSource;
		} else if (tagSource instanceof Class) {
			name = ((Class<?>) tagSource).getSimpleName();
		} else if (tagSource != null) {
			name = tagSource.getClass().getSimpleName();
		} else {
			return "";
		}
		return "[" + name + "] ";
	}
}
