/*
 * Wraps a one-off toast in a Runnable so that code off the UI thread can post it; run must happen
 * on the UI thread, and the flag picks the long or short duration.
 */
package com.valtevo.me.client_modules.android.tools;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows a toast when run; handed to Activity.runOnUiThread by callers on other threads.
 */
public class Toaster implements Runnable {

	private final Activity activity;
	private final String message;
	private final boolean longDuration;

	public Toaster(Activity activity, String message, boolean longDuration) {
		this.activity = activity;
		this.message = message;
		this.longDuration = longDuration;
	}

	@Override
	public void run() {
		Toast.makeText(activity, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
