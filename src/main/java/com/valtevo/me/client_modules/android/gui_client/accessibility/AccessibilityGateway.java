/*
 * Finds AccessibilityManager and its isEnabled and sendAccessibilityEvent methods by reflection in
 * init, and sendEvent then invokes them with a wrapped event. init must run first; until it has
 * succeeded, sendEvent just returns false.
 */
package com.valtevo.me.client_modules.android.gui_client.accessibility;

import android.content.Context;
import android.util.Log;

import com.valtevo.me.client_modules.android.AndroidSettings;

import java.lang.reflect.Method;

/**
 * Sends accessibility events to the platform's accessibility manager. Like AccessibilityEventWrapper
 * it reaches the framework by reflection, so it does nothing where the framework is missing.
 */
public class AccessibilityGateway {

	private static final String ACCESSI_MANAGER_CLASSPATH = "android.view.accessibility.AccessibilityManager";
	private static final String ACCESSI_EVENT_CLASSPATH = "android.view.accessibility.AccessibilityEvent";
	private static final String ACCESSIBILITY_SERVICE = "accessibility";

	private static Object manager;
	private static Method M_isEnabled;
	private static Method M_sendAccessibilityEvent;
	private static String packageName;

	/**
	 * Looks up the accessibility manager once per process.
	 */
	public static synchronized void init(Context context) {
		// Once manager is set, later calls do nothing; a failed lookup leaves it null, so the next
		// call tries again.
		if (manager == null) {
			try {
				Class<?> C_AccessibilityManager = Class.forName(ACCESSI_MANAGER_CLASSPATH);
				M_isEnabled = C_AccessibilityManager.getMethod("isEnabled");
				M_sendAccessibilityEvent = C_AccessibilityManager.getMethod("sendAccessibilityEvent",
						Class.forName(ACCESSI_EVENT_CLASSPATH));
				packageName = context.getPackageName();
				// Assigned last, so a non-null manager means both methods and the package name
				// were already found.
				manager = context.getSystemService(ACCESSIBILITY_SERVICE);
			} catch (Exception e) {
				// Any failure, such as a missing class or method, is logged and swallowed, which
				// leaves sendEvent returning false.
				Log.d(AndroidSettings.LOG_TAG, "AccessibilityGateway: no accessibility framework available.");
			}
		}
	}

	/**
	 * Sends the event if accessibility is enabled on the device.
	 * 
	 * @return true if it was sent.
	 */
	public static boolean sendEvent(AccessibilityEventWrapper event) {
		Object m = manager;
		// Without a manager or a wrapped platform event there is nothing to send.
		if (m == null || event.getWrappedInstance() == null) {
			return false;
		}
		try {
			if (!((Boolean) M_isEnabled.invoke(m))) {
				return false;
			}
			event.setPackageName(packageName);
			M_sendAccessibilityEvent.invoke(m, event.getWrappedInstance());
			return true;
		} catch (Exception e) {
			Log.d(AndroidSettings.LOG_TAG, "AccessibilityGateway: sending failed: " + e);
			return false;
		}
	}
}
