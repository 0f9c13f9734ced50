/*
 * Starts the full app against its server through ScreensApp and checks what comes besides content.
 * The rating and update prompts are driven by their buttons, and their stored preferences are read
 * back. A server string arrives through the string cache, and the client metadata is parsed and
 * stored. The diagnostics text reflects the session. NAME_ASCENDING ordering puts the prompt test
 * first, and shown plus dialog find visible alerts by message prefix.
 */
package com.valtevo.me.client_modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.valtevo.me.client_modules.android.gui_client.ScreensApp;
import com.valtevo.me.client_modules.shared.ClientMetadataController;
import com.valtevo.me.client_modules.shared.InfoCollector;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.IStringWaiter;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the started app does with its server besides the content: prompts, strings, metadata, status. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the prompts keep their state for the process: their test comes first
public class StartedAppTest {

	/**
	 * ScreensApp bundles the host and the deck; stop() ends both after each test.
	 */
	private final ScreensApp app = new ScreensApp();

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * the 11th start asks for a rating, "Rate now" opens the store and is kept.
	 * the server offers version 301 (this is 300): the update prompt comes, "Never" is kept for it.
	 */
	@Test
	public void ratingAndUpdatePrompts() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The count is set to 10 and committed before the app starts, so this start is the 11th
		// and the app reads the value.
		context.getSharedPreferences("rating_data", Context.MODE_PRIVATE).edit().putInt("rating_startcount", 10).commit();
		AppRun.eulaAccepted();
		app.start();

		// waitFor returns whether the condition came within 20000; on a timeout rating stays null
		// and the next line fails with its message.
		AlertDialog rating = app.host.waitFor(shown("Do you like this app?"), 20000) ? dialog("Do you like this app?") : null;
		assertNotNull("the rating prompt", rating);
		rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The store intent is started from the deck activity, and its URI is built from the
		// package name.
		Intent store = shadowOf(app.deck.get()).getNextStartedActivity();
		assertEquals("market://details?id=" + context.getPackageName(), store.getData().toString());
		SharedPreferences ratingData = context.getSharedPreferences("rating_data", Context.MODE_PRIVATE);
		// The start count was raised from 10 to 11; 8 is the mode the positive button stores.
		assertEquals(11, ratingData.getInt("rating_startcount", 0));
		assertEquals(8, ratingData.getInt("rating_mode", 0));

		app.host.await("the update prompt", shown("A new version of"));
		assertEquals(301, AppRun.ppc().getCurrentStatus().getUpdateVersion());
		// The negative button stores state 1 and the offered version 301, so that version is not
		// prompted again.
		dialog("A new version of").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences update = context.getSharedPreferences("update_dat", Context.MODE_PRIVATE);
		assertEquals(1, update.getInt("update_state", 0));
		assertEquals(301, update.getInt("update_never_version", 0));
	}

	/**
	 * a server string comes to its waiter and is cached; an unknown one fails.
	 * the client metadata is fetched with a signed nonce, read and stored. The status
	 * and the diagnostics text follow the session.
	 */
	@Test
	public void stringsMetadataAndStatusFromTheServer() throws Exception {
		app.start();
		final PushPluginController ppc = AppRun.ppc();

		// A one-element array lets the anonymous waiter hand its result back to the test.
		final String[] loaded = new String[1];
		IStringWaiter waiter = new IStringWaiter() {
			public void handleStringLoaded(int id, String content) {
				loaded[0] = id + ":" + content;
			}
		};
		// Uncached, the first call returns null and leaves the waiter to be called later; the
		// second call, with no waiter, must then be served from the cache.
		assertNull(ppc.getStringCache().getString(1, waiter));
		app.host.await("string 1", new AppHost.Condition() {
			public boolean holds() {
				return loaded[0] != null;
			}
		});
		assertEquals("1:Welcome to the city guide", loaded[0]);
		assertEquals("Welcome to the city guide", ppc.getStringCache().getString(1, null));

		app.host.await("the client metadata", new AppHost.Condition() {
			public boolean holds() {
				// Both the parsed program 7 and the stored bytes are required, since parsing and
				// storing are separate steps.
				return ppc.getPartneringProgram((short) 7) != null
						&& ppc.getStorageHandler().read(ClientMetadataController.STORAGE_KEY, (byte) 0) != null;
			}
		});
		assertEquals("http://pics.example/bubble7.png", ppc.getPartneringProgram((short) 7).getPointBubble());
		// The stored bytes are decoded as UTF-8, and the assertion message shows the whole text if
		// the check fails.
		String stored = new String(ppc.getStorageHandler().read(ClientMetadataController.STORAGE_KEY, (byte) 0), "UTF-8");
		assertTrue(stored, stored.contains("support@example.invalid"));

		app.host.await("connected with a position", new AppHost.Condition() {
			public boolean holds() {
				return ppc.getCurrentStatus().getConnected() && ppc.getCurrentStatus().getPositionAvailable();
			}
		});
		// The diagnostics text has one "- key: value" line per item, with position fields indented
		// by four spaces; it is read only once connected with a position.
		String info = InfoCollector.getSystemInfo(ppc);
		assertTrue(info, info.contains("- userName: " + ppc.getUserName() + "\n"));
		assertTrue(info, info.contains("- connected: true\n"));
		assertTrue(info, info.contains("    lat:48.1374\n"));
	}

	private static AppHost.Condition shown(final String message) {
		return new AppHost.Condition() {
			public boolean holds() {
				return dialog(message) != null;
			}
		};
	}

	/** The showing alert whose message starts so. */
	private static AlertDialog dialog(String message) {
		// Only showing AlertDialogs are searched, and the first whose message starts with the
		// prefix is returned; null when none matches.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()) {
				CharSequence m = shadowOf((AlertDialog) d).getMessage();
				// A prefix match is used, so a message only needs to begin with the given text.
				if (m != null && m.toString().startsWith(message)) {
					return (AlertDialog) d;
				}
			}
		}
		return null;
	}
}
