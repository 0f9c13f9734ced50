/*
 * Taps channel cells on the deck and checks the intent each tap starts. A channel with two or more
 * events opens ResultListScreen and one with fewer opens the detail screen, each carrying the
 * channel's id. The captured list intent is then used to build a real ResultListScreen, whose list
 * is tapped from top to bottom. Every event it opens must match the channel's events in the
 * channel's own order.
 */
package com.valtevo.me.client_modules.android.gui_client.overview_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.vlist_screen.ResultListScreen;
import com.valtevo.me.client_modules.android_sl.R;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * open a channel: a channel with two events or more opens as a list of its events, one
 * with fewer as the detail screen; in the list, an event opens the detail screen on that event.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenChannelTest {

	private final DeckHost deckHost = new DeckHost();

	@After
	public void tearDown() {
		deckHost.stop();
	}

	@Test
	public void channelOpensAsListOrDetail() throws Exception {
		deckHost.start();
		deckHost.goToMunich();
		// The event counts put City News on the list side and Traffic on the detail side of the
		// two-event rule.
		IService cityNews = deckHost.awaitEvents("City News", 2);
		IService traffic = deckHost.awaitEvents("Traffic", 0);
		ArrayList<Long> cells = deckHost.channelsByCell();

		deckHost.tap(deckHost.cell(cells.indexOf(cityNews.getID())));
		Intent list = deckHost.opened().get(0);
		assertEquals(ResultListScreen.class.getName(), list.getComponent().getClassName());
		assertEquals(cityNews.getID(), list.getLongExtra("serviceId", 0));

		deckHost.tap(deckHost.cell(cells.indexOf(traffic.getID())));
		Intent detail = deckHost.opened().get(0);
		assertTrue(detail.getComponent().getClassName().endsWith("detail_screen.DetailScreen"));
		assertEquals(traffic.getID(), detail.getLongExtra("serviceId", 0));

		// The result list shows a row per event, in the channel's order: tapping down the list
		// opens each event in turn.
		ResultListScreen screen = Robolectric.buildActivity(ResultListScreen.class, list).setup().get();
		View host = ((ViewGroup) screen.findViewById(R.id.content_spacer)).getChildAt(0);
		// Gives the list host a 320 by 400 size and one drawn frame before any touch is sent, so
		// the touches land inside a laid-out area.
		host.layout(0, 0, 320, 400);
		host.draw(new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)));
		ArrayList<String> opened = new ArrayList<String>();
		// Taps every 10 px from y 5 to y 395, 40 taps in all. A row taller than 10 px is hit
		// several times, so each event is recorded once, in the order it was first hit. For
		// example, a 60 px first row gets six taps and adds one entry.
		for (int y = 5; y < 400; y += 10) {
			long now = SystemClock.uptimeMillis();
			host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
			host.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 100, y, 0));
			// Returns null when a tap hit no row, for example below the last row.
			Intent intent = shadowOf(screen).getNextStartedActivity();
			if (intent != null) {
				assertTrue(intent.getComponent().getClassName().endsWith("detail_screen.DetailScreen"));
				assertEquals(cityNews.getID(), intent.getLongExtra("serviceId", 0));
				String event = intent.getStringExtra("startEvent");
				if (!opened.contains(event)) {
					opened.add(event);
				}
			}
		}
		IPushEvent[] events = cityNews.getEvents();
		// Only as many events as fit in 400 px are reached. The loop therefore compares a leading
		// part of the channel's events, and it must be at least two long.
		assertTrue(opened.size() >= 2);
		for (int i = 0; i < opened.size(); i++) {
			assertEquals(events[i].getID(), opened.get(i));
		}
	}

}
