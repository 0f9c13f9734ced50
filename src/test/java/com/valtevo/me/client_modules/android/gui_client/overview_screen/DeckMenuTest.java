/*
 * Builds the deck's options menu into a Robolectric RoboMenu and clicks items found by their
 * localized title. It checks which items are visible on which flip page and which intent each
 * click starts. onPrepareOptionsMenu must run again after every page flip or login before
 * visibility is read, because each RoboMenuItem keeps what the last prepare set. The menu field is
 * filled inside the test before any helper touches it.
 */
package com.valtevo.me.client_modules.android.gui_client.overview_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/**
 * the deck's menu: the services screen centred on the channel in focus, the user's
 * profile on the social pages, the Facebook log-out only while logged in, and the help pages.
 */
@RunWith(RobolectricTestRunner.class)
public class DeckMenuTest {

	private final DeckHost deckHost = new DeckHost();
	/**
	 * Null until the test creates it; item() and prepare() rely on it being set first.
	 */
	private RoboMenu menu;

	@After
	public void tearDown() {
		deckHost.stop();
	}

	/**
	 * Finds the first item whose title equals StringProvider's string for the key. A renamed
	 * string or a missing item fails the test with an AssertionError that names the title it
	 * looked for.
	 */
	private RoboMenuItem item(short stringKey) {
		String title = StringProvider.instance().getString(stringKey);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle())) {
				return (RoboMenuItem) menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	private void prepare() {
		deckHost.deck.onPrepareOptionsMenu(menu);
	}

	/**
	 * Clears the started intents, clicks the item and returns the first intent started after that.
	 * The test fails if the click started nothing.
	 */
	private Intent click(short stringKey) {
		deckHost.opened();
		item(stringKey).click();
		return deckHost.opened().get(0);
	}

	@Test
	public void menuExtras() throws Exception {
		deckHost.start();
		IService cityNews = deckHost.awaitEvents("City News", 0);
		menu = new RoboMenu(deckHost.deck);
		deckHost.deck.onCreateOptionsMenu(menu);

		// Services: the settings screen, centred on the channel last pressed.
		deckHost.tap(deckHost.cell(deckHost.channelsByCell().indexOf(cityNews.getID())));
		Intent services = click((short) 1);
		assertTrue(services.getComponent().getClassName().endsWith("settings.SettingsScreen"));
		assertEquals(cityNews.getID(), services.getLongExtra("start_center_id", 0));

		// My profile only on the wall and friends pages.
		prepare();
		// On the starting page this item is hidden. It shows after flipping to index 1 and
		// preparing the menu again.
		assertFalse(item((short) 118).isVisible());
		deckHost.flipView.flipImmediatelyToPageIndex((byte) 1);
		prepare();
		assertTrue(item((short) 118).isVisible());
		Intent profile = click((short) 118);
		assertTrue(profile.getComponent().getClassName().endsWith("ValtevoBrowser"));
		assertEquals(PushPluginController.instance().getSocialController().getMyProfileURL(), profile.getStringExtra("url"));

		// Facebook log out only while logged in; it logs out.
		assertFalse(item((short) 169).isVisible());
		deckHost.facebookLogin();
		prepare();
		assertTrue(item((short) 169).isVisible());
		item((short) 169).click();
		// Logging out takes effect asynchronously, so the test waits for the Facebook state to
		// read 0 instead of checking it at once.
		deckHost.await("Facebook logged out", new AppHost.Condition() {
			public boolean holds() {
				return PushPluginController.instance().getSocialController().getStatus().getFacebookState() == 0;
			}
		});

		// Help: the help pages.
		Intent help = click((short) 3);
		assertTrue(help.getComponent().getClassName().endsWith("ValtevoBrowser"));
		assertEquals(StringProvider.instance().getURL((byte) 0), help.getStringExtra("url"));
		assertTrue(help.getBooleanExtra("info", false));
	}
}
