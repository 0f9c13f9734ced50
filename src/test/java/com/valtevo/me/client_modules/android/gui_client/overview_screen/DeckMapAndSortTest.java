/*
 * Checks two page footers on a Robolectric-run deck driven through DeckHost. The wall must hold a
 * located event and, after the login, there must be one "friends" service with two check-ins. The
 * wall page's map button must then start the map screen for the wall service, and the friends
 * page's two sort buttons must reorder its rows. DeckHost owns the activity, the flip view and the
 * list of started intents. tearDown stops the host after every test, whether it passed or failed.
 */
package com.valtevo.me.client_modules.android.gui_client.overview_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.friends_page.FriendsPage;
import com.valtevo.me.client_modules.android.gui_client.vlist_screen.IRowFactory;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.android_sl.R;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * the wall page's footer shows the wall's events on the map; the friends page's footer
 * sorts the friends' check-ins by name or by time.
 */
@RunWith(RobolectricTestRunner.class)
public class DeckMapAndSortTest {

	private final DeckHost deckHost = new DeckHost();

	@After
	public void tearDown() {
		deckHost.stop();
	}

	/**
	 * Reads the headline of each row of the page's list, in display order. Every row is cast to
	 * IRowFactory.IHandledRow carrying an IPushEvent, so a row of any other kind fails the test
	 * with a ClassCastException instead of being skipped.
	 */
	private ArrayList<String> friendsShown(FriendsPage page) {
		ArrayList<String> names = new ArrayList<String>();
		for (IDynamicListRow row : page.list.getRows()) {
			names.add(((IPushEvent) ((IRowFactory.IHandledRow) row).getData()).getHeadline());
		}
		return names;
	}

	@Test
	public void wallOnTheMapAndFriendsSorted() throws Exception {
		deckHost.start();
		deckHost.goToMunich();
		IService wall = deckHost.awaitEvents("Wall", 1);
		deckHost.facebookLogin();
		// The wait ends only for exactly one service tagged "friends" with exactly two events. A
		// second friends service or a third check-in keeps it waiting until AppHost's await gives
		// up.
		deckHost.await("the friends' check-ins", new AppHost.Condition() {
			public boolean holds() {
				IService[] friends = PushPluginController.instance().getServicesWithTag("friends");
				return friends.length == 1 && friends[0].getEvents().length == 2;
			}
		});
		deckHost.idle();

		// The wall page: its events have positions, so its footer offers the map.
		deckHost.flipView.flipImmediatelyToPageIndex((byte) 1);
		deckHost.idle();
		// Called once before the click, so that get(0) after the click reads the intent this click
		// started and not an earlier one.
		deckHost.opened();
		deckHost.deck.findViewById(R.id.vlist_to_mapview).performClick();
		Intent map = deckHost.opened().get(0);
		assertTrue(map.getComponent().getClassName().endsWith("map_screen_impl.MapScreen"));
		// The map intent must carry the wall's own service id. The default 0 is returned only when
		// the extra is missing.
		assertEquals(wall.getID(), map.getLongExtra("service", 0));
		assertTrue(map.getBooleanExtra("showService", false));

		// The friends page, last: by name, then by time (newest first).
		deckHost.flipView.flipImmediatelyToPageIndex((byte) (deckHost.flipView.getPages().size() - 1));
		FriendsPage friends = (FriendsPage) deckHost.flipView.getCurrentlyCenteredPage();
		// Each round idles first and then re-reads the centred page, because the rows appear only
		// after queued UI work has run.
		deckHost.await("the friends' rows", new AppHost.Condition() {
			public boolean holds() {
				deckHost.idle();
				return friendsShown((FriendsPage) deckHost.flipView.getCurrentlyCenteredPage()).size() == 2;
			}
		});
		assertTrue(friends.showFooter());
		deckHost.deck.findViewById(R.id.sort_by_name).performClick();
		assertTrue(friends.sortedByName());
		// With two rows, sorting by name gives alphabetical order and sorting by time gives the
		// reverse here, so the same two headlines must swap places.
		assertEquals("[Bea Hofmann, Chris Vogt]", friendsShown(friends).toString());
		deckHost.deck.findViewById(R.id.sort_by_time).performClick();
		assertEquals("[Chris Vogt, Bea Hofmann]", friendsShown(friends).toString());
	}
}
