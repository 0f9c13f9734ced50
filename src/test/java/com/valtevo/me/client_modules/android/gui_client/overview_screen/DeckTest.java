package com.valtevo.me.client_modules.android.gui_client.overview_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.favorites_page.FavoritesPage;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.friends_page.FriendsPage;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.social_page.SocialPage;
import com.valtevo.me.client_modules.android.widgets.FlipView;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.ShopEndpoints;

/**
 * the main deck: favorites, the wall, the channel buttons and the friends as flip pages,
 * the channels page in front; a channel the server adds gets its button at once; the page shown
 * last comes back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeckTest {

	private final DeckHost deckHost = new DeckHost();

	@After
	public void tearDown() {
		deckHost.stop();
	}

	private static long idOf(String name) {
		for (IService s : PushPluginController.instance().getServicesCopy()) {
			if (name.equals(s.getName())) {
				return s.getID();
			}
		}
		return Long.MIN_VALUE;
	}

	@Test
	public void deckShowsThePagesAndFollowsTheServer() throws Exception {
		deckHost.start();
		FlipView flipView = deckHost.flipView;
		ArrayList<FlipView.IFlipPage> pages = flipView.getPages();
		assertTrue(pages.get(0) instanceof FavoritesPage);
		assertTrue(pages.get(1) instanceof SocialPage);
		assertTrue(pages.get(pages.size() - 1) instanceof FriendsPage);
		assertEquals("Wall", ((SocialPage) pages.get(1)).getService().getName());
		assertEquals(2, flipView.getCurrentlyCenteredPageIndex());
		AppHost.saveScreen(deckHost.deck, new File("target/deck.png"));

		ArrayList<Long> cells = deckHost.channelsByCell();
		int cityNews = cells.indexOf(idOf("City News"));
		int traffic = cells.indexOf(idOf("Traffic"));
		assertTrue(cells.toString(), cityNews >= 0 && traffic > cityNews);
		assertEquals(traffic + 1, cells.indexOf(-1L));

		// Another device of the user subscribes to Weather Alerts: its button comes before the "+".
		String user = ((PushPluginController) PushPluginController.instance()).getUserName();
		ShopEndpoints.store(deckHost.host.standIn).subscribe(user, 102, (short) 9, 1);
		// The session takes it with its next request: a position report.
		deckHost.moveTo(48.146, 11.575);
		// the button is added on the UI thread after the session has told the deck of the channel
		deckHost.await("the new channel's button", new AppHost.Condition() {
			public boolean holds() {
				return deckHost.channelsByCell().contains(idOf("Weather Alerts"));
			}
		});
		cells = deckHost.channelsByCell();
		assertEquals(cells.toString(), idOf("Weather Alerts"), (long) cells.get(cells.indexOf(-1L) - 1));

		// The deck shown when the screen is left is shown again.
		flipView.flipImmediatelyToPageIndex((byte) 0);
		deckHost.controller.pause().resume();
		deckHost.await("the deck restored", new AppHost.Condition() {
			public boolean holds() {
				return deckHost.flipView.getCurrentlyCenteredPageIndex() == 0;
			}
		});
	}
}
