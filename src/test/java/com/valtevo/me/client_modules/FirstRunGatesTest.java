/*
 * Drives a fresh first launch of the deck screen through its gates: the EULA alert, then the
 * first-start dialog while the backend starts, then the deck's quick tip. The host's servers start
 * before the activity and stop in the @After method. The main looper is idled after each UI step
 * so that posted dialog work has run before the next read. The private showing helper turns "a
 * dialog of this type is visible" into an AppHost.Condition that host.await can poll.
 */
package com.valtevo.me.client_modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.valtevo.me.client_modules.android.gui_client.QuickTipDialog;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.FirstStartDialog;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.OverviewScreen;
import com.valtevo.me.client_modules.android.tools.AndroidGuiStorageHandler;
import com.valtevo.me.client_modules.shared.StringProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * a first start asks for the EULA, waits in the first-start dialog, then shows the deck's
 * tip. A quick tip shows once.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunGatesTest {

	/**
	 * Each test gets its own host, and stop() tears its servers down even when an assertion has
	 * failed.
	 */
	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.stopServers();
	}

	@Test
	public void eulaThenFirstStartThenQuickTip() throws Exception {
		host.startServers();
		Robolectric.buildActivity(OverviewScreen.class, new Intent(Intent.ACTION_MAIN)).setup();
		// Idling runs the messages that setup posted, so the EULA dialog exists before
		// getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(StringProvider.instance().getString((short) 187), shadowOf(eula).getMessage().toString());
		// The click handler only runs once the looper is idled; the assertion then reads
		// acceptance back through a fresh init of the storage handler, so it must have been
		// persisted.
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AndroidGuiStorageHandler.init(RuntimeEnvironment.getApplication()).getEulaAccepted());

		host.await("the channels, and the deck's quick tip", showing(QuickTipDialog.class));
		// Until the channels came, the first-start dialog showed how far the start was.
		boolean firstStartShown = false;
		// getShownDialogs also keeps dialogs that were closed, so the first-start dialog is still
		// found after the quick tip replaced it.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			firstStartShown |= d instanceof FirstStartDialog;
		}
		assertTrue(firstStartShown);
		assertEquals(0, AppRun.ppc().getCurrentStatus().getBusyState());
		// Showing the tip for id 0 records it under key qt_0, and shouldShowQuicktip then answers
		// false for that id: this is the "shows once" rule.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("PushPlugin_preferences", 0).getBoolean("qt_0", false));
		assertFalse(QuickTipDialog.shouldShowQuicktip(RuntimeEnvironment.getApplication(), (byte) 0));
	}

	/** A dialog of the type is showing (others, such as the update prompt, may show on top). */
	private static AppHost.Condition showing(final Class<? extends Dialog> type) {
		return new AppHost.Condition() {
			public boolean holds() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					// The isShowing check is needed because closed dialogs stay in the list; any
					// visible match is enough, so other dialogs on top do not matter.
					if (type.isInstance(d) && d.isShowing()) {
						return true;
					}
				}
				return false;
			}
		};
	}
}
