/*
 * Rearranges the deck's channel page by touch through DeckHost and reads the result back by
 * tapping every cell. A button dragged onto cell 0 must push the others on by one. The new order
 * must survive a pause and resume of the deck. Dropping City News on the strip must remove it and
 * end its subscription in the shop's store, and the "+" cell must open the shop with its own index
 * as the target.
 */
package com.valtevo.me.client_modules.android.gui_client.overview_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopEndpoints;
import standin.ShopStore;

/**
 * arranging the deck: a button dragged to another place keeps it when the deck comes
 * back; one dropped on the remove strip unsubscribes its channel; "+" opens the store for the
 * place after the last channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrangeDeckTest {

	/**
	 * A fresh host per test; tearDown stops it so the next test launches anew.
	 */
	private final DeckHost deckHost = new DeckHost();

	@After
	public void tearDown() {
		deckHost.stop();
	}

	/**
	 * The long press lifts the button, one move carries it and the up drops it; idle then runs
	 * what the drop posted.
	 */
	private void drag(PointF from, PointF to) {
		deckHost.longPress(from);
		deckHost.touch(MotionEvent.ACTION_MOVE, to);
		deckHost.touch(MotionEvent.ACTION_UP, to);
		deckHost.idle();
	}

	/**
	 * @return the channels of the cells, without the empty cells and the favorites (a web channel,
	 *         opened in the browser), which the engine may bring in at any time.
	 */
	private static ArrayList<Long> channels(ArrayList<Long> cells) {
		ArrayList<Long> channels = new ArrayList<Long>();
		// Null cells (empty) and 0 (a cell with no ID extra) are dropped, while -1 for "+" stays;
		// e.g. [5, null, 0, 7, -1] gives [5, 7, -1].
		for (Long cell : cells) {
			if (cell != null && cell != 0) {
				channels.add(cell);
			}
		}
		return channels;
	}

	@Test
	public void moveRemoveAndAdd() throws Exception {
		deckHost.start();
		// The store's requests carry the user's position, so it waits for one.
		deckHost.goToMunich();
		final IService cityNews = deckHost.awaitEvents("City News", 0);
		final IService traffic = deckHost.awaitEvents("Traffic", 0);
		ArrayList<Long> before = deckHost.channelsByCell();
		// The cell index Traffic occupied before the drag.
		int trafficCell = before.indexOf(traffic.getID());

		// Traffic goes to the first place; the others move one on.
		drag(deckHost.cell(trafficCell), deckHost.cell(0));
		ArrayList<Long> after = deckHost.channelsByCell();
		assertEquals(traffic.getID(), (long) after.get(0));
		// The expected order: Traffic taken from its place and put first, every other channel kept
		// in sequence.
		ArrayList<Long> moved = channels(before);
		moved.remove(traffic.getID());
		moved.add(0, traffic.getID());
		assertEquals(moved, channels(after));
		// Kept when the deck is left and comes back (the order goes to the engine and back).
		deckHost.controller.pause().resume();
		deckHost.idle();
		after = deckHost.channelsByCell();
		assertEquals(moved, channels(after));

		// City News dropped on the strip at the top of the page: unsubscribed in the store.
		PointF strip = new PointF(deckHost.cell(1).x, deckHost.flipView.getHeight() - deckHost.flipView.getMyHeight(null) + 5);
		drag(deckHost.cell(after.indexOf(cityNews.getID())), strip);
		ArrayList<Long> removed = deckHost.channelsByCell();
		assertTrue(removed.toString(), !removed.contains(cityNews.getID()));
		final String user = ((PushPluginController) PushPluginController.instance()).getUserName();
		// Done only once no subscription of the user names feed 101.
		deckHost.await("the unsubscription", new AppHost.Condition() {
			public boolean holds() {
				for (ShopStore.Subscription s : ShopEndpoints.store(deckHost.host.standIn).subscriptions(user)) {
					if (s.feedId == 101) {
						return false;
					}
				}
				return true;
			}
		});

		// "+" opens the store to add a channel at the place after the last one.
		int plus = removed.indexOf(-1L);
		deckHost.tap(deckHost.cell(plus));
		Intent store = deckHost.opened().get(0);
		assertTrue(store.getComponent().getClassName().endsWith("shop.ShopMain"));
		assertEquals(plus, store.getShortExtra("targetPosition", (short) -1));
	}
}
