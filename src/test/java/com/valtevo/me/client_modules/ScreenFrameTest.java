/*
 * Checks the frame that every ValtevoActivity shares. The header sits in header_spacer with a
 * status row and a fake-position button that starts a picking activity. closeMe finishes a screen,
 * a screen whose intent names a missing service closes on its first resume, and returnToMainDeck
 * finishes everything but the deck. A key shortcut on the deck opens a dialog. The deck is
 * launched first because returnToMainDeck must leave it alive.
 */
package com.valtevo.me.client_modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.valtevo.me.client_modules.android.gui_client.CompassCalibrationDialog;
import com.valtevo.me.client_modules.android.gui_client.InfoScreen;
import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.DetailScreen;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.OverviewScreen;
import com.valtevo.me.client_modules.android_sl.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** what every screen of the app has in common. */
@RunWith(RobolectricTestRunner.class)
public class ScreenFrameTest {

	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.stopServers();
	}

	@Test
	public void screensGetTheHeaderCloseAndGoBackToTheDeck() throws Exception {
		host.startServers();
		AppRun.eulaAccepted();
		OverviewScreen deck = AppRun.launchDeck(host).get();
		InfoScreen info = Robolectric.buildActivity(InfoScreen.class).setup().get();

		// The header from the plugin's factory, with the button that picks a fake position on the map.
		FrameLayout headerSpacer = (FrameLayout) info.findViewById(R.id.header_spacer);
		assertNotNull(headerSpacer.findViewById(R.id.status_row));
		headerSpacer.findViewById(R.id.btn_fake_pos).performClick();
		// The shadow hands back the intent the button started; the default of false makes a
		// missing extra fail the check.
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertTrue(pick.getBooleanExtra("pickFakePos", false));

		info.closeMe();
		assertTrue(info.isFinishing());
		// A screen whose service is gone closes itself as it first resumes.
		DetailScreen gone = Robolectric.buildActivity(DetailScreen.class, new Intent().putExtra("serviceId", -1L)).setup().get();
		assertTrue(gone.isFinishing());

		InfoScreen other = Robolectric.buildActivity(InfoScreen.class).setup().get();
		// Static call: it acts on all open screens at once, not on one instance.
		ValtevoActivity.returnToMainDeck();
		assertTrue(other.isFinishing());
		assertFalse(deck.isFinishing());

		// With logging on, the C key opens the compass calibration.
		deck.onKeyDown(KeyEvent.KEYCODE_C, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
		// The exact class is compared, so a subclass of the calibration dialog would not pass.
		assertEquals(CompassCalibrationDialog.class, ShadowDialog.getLatestDialog().getClass());
	}
}
