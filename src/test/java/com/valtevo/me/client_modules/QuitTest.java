/*
 * Opens the deck with an info screen over it, then builds the deck's options menu and clicks the
 * item whose title equals StringProvider string 0. The info screen must already be finishing when
 * the click returns. The deck closing and the backend service stopping are awaited because they
 * follow later, and the controller must have recorded a shutdown request.
 */
package com.valtevo.me.client_modules;

import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import com.valtevo.me.client_modules.android.gui_client.InfoScreen;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.OverviewScreen;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.shared.StringProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** "Off" in the deck's menu closes every screen and stops the backend. */
@RunWith(RobolectricTestRunner.class)
public class QuitTest {

	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.stopServers();
	}

	@Test
	public void offClosesAllScreensAndStopsTheBackend() throws Exception {
		host.startServers();
		AppRun.eulaAccepted();
		final OverviewScreen deck = AppRun.launchDeck(host).get();
		final InfoScreen info = Robolectric.buildActivity(InfoScreen.class).setup().get();

		RoboMenu menu = new RoboMenu(deck);
		// The deck fills the RoboMenu itself, so the titles searched are the app's own.
		deck.onCreateOptionsMenu(menu);
		String off = StringProvider.instance().getString((short) 0);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Items are matched by title, not id; if no title matches, nothing is clicked and the
			// later waits fail.
			if (off.equals(item.getTitle())) {
				((RoboMenuItem) item).click();
			}
		}
		// Checked at once, without waiting: the other screens are closed during the click itself.
		assertTrue(info.isFinishing());
		host.await("the backend to stop and the deck to close", new AppHost.Condition() {
			public boolean holds() {
				return deck.isFinishing() && ValtevoService.getActiveInstance() == null
						&& host.runningService(ValtevoService.class) == null;
			}
		});
		assertTrue(AppRun.ppc().isShutDownRequested());
	}
}
