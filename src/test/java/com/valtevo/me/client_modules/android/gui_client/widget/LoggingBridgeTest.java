/*
 * Checks that once the backend runs, lines from the core log, the TraX log and the GUI Logger all
 * reach Android's log under the app's tag. The test writes one line through each, then reads them
 * back from Robolectric's log through lines(). With ENABLE_LOGGING off, the same calls must write
 * nothing.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.valtevo.me.client_modules.AppRun;
import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.android.gui_client.GuiServiceConfiguration;
import com.valtevo.me.client_modules.android.service.Logger;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.trax.shared.io.logging.TraXLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * once the backend service runs, the log lines of the core, of TraX and of the GUI go
 * to Android's log, those with an exception as errors; with logging off, none.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggingBridgeTest {

	private final WidgetHome home = new WidgetHome();

	@After
	public void stop() {
		home.stop();
	}

	@Test
	public void coreTraxAndGuiLinesGoToAndroidsLog() throws Exception {
		home.start();
		ValtevoService.startService(home.app, new GuiServiceConfiguration());
		// The bridge is only in place once the backend runs, so lines written before this wait
		// would not count.
		AppRun.awaitBackend(home.host);

		CoreLog.e("core test line");
		TraXLog.log(7, "trax test line", new IllegalStateException("broken"));
		Logger.log("gui test line", "st");
		// The expected text fixes each line's priority letter, its message with the level in
		// parentheses, and the exception appended to the TraX line.
		assertEquals("[V (3) core test line, E (7) trax test line java.lang.IllegalStateException: broken, I gui test line]", lines());

		Logger.ENABLE_LOGGING = false;
		// Clearing the log means only the lines written after logging is switched off are seen.
		ShadowLog.clear();
		CoreLog.e("core test line");
		Logger.log("gui test line", "er");
		assertEquals("[]", lines());
	}

	/** The app's lines in Android's log that the test wrote. */
	private static String lines() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AndroidSettings.LOG_TAG)) {
			// Only this test's lines are kept, since the running app logs other lines under the
			// same tag.
			if (item.msg.contains(" test line")) {
				// Priorities other than error and info all show as V.
				lines.add((item.type == Log.ERROR ? "E " : item.type == Log.INFO ? "I " : "V ") + item.msg);
			}
		}
		// A list's toString gives "[a, b]", and "[]" when nothing matched.
		return lines.toString();
	}
}
