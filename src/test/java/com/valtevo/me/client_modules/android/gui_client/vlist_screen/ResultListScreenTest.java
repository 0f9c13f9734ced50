/*
 * Checks that the channel event list shows one row per event of the news channel, in the channel's
 * order, and that tapping the second row opens that event's details. The test starts the app,
 * opens the screen for the channel, reads its private list view by reflection and walks the rows.
 * While walking, it adds up row heights to find where the second event row starts. It taps there
 * and follows the screen it opens.
 */
package com.valtevo.me.client_modules.android.gui_client.vlist_screen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.ScreensApp;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.DetailScreen;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The event list of a channel with two events or more, as the deck's channel button opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultListScreenTest {

	/**
	 * Shared by the test and the teardown, so the app is stopped after every test, even a failing
	 * one.
	 */
	private final ScreensApp app = new ScreensApp();

	@After
	public void stop() {
		app.stop();
	}

	/** one row per event, in the channel's order; a row opens its event's details. */
	@Test
	public void listsTheChannelsEventsAndOpensTheirDetails() throws Exception {
		app.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultListScreen.class);
		// The channel is picked by its ID under the "serviceId" extra.
		intent.putExtra("serviceId", app.news().getID());
		ResultListScreen screen = app.open(ResultListScreen.class, intent);
		app.settle(screen);
		// The field is read by name, so renaming "listView" in the screen breaks this test.
		java.lang.reflect.Field f = ResultListScreen.class.getDeclaredField("listView");
		f.setAccessible(true);
		IDynamicListRow[] rows = ((DynamicListView) f.get(screen)).getRows();
		IPushEvent[] events = app.news().getEvents();
		StringBuilder expected = new StringBuilder();
		StringBuilder shown = new StringBuilder();
		for (IPushEvent e : events) {
			expected.append(e.getID()).append(' ');
		}
		// y is the running top offset of the current row, the sum of the heights of the rows
		// before it.
		int y = 0;
		int secondTop = 0;
		for (IDynamicListRow row : rows) {
			if (row instanceof IRowFactory.IHandledRow) {
				// shown has exactly five characters only after one ID of four characters plus its
				// space, so secondTop takes the top of the second event row under that ID length.
				if (shown.length() == 5) {
					secondTop = y;
				}
				shown.append(((IPushEvent) ((IRowFactory.IHandledRow) row).getData()).getID()).append(' ');
			}
			// Rows that carry no event still add their height, so the offsets stay right past
			// them.
			y += row.getHeight(false);
		}
		// Both strings list the IDs in order, each followed by a space, so a missing, extra or
		// reordered row fails here.
		assertEquals(expected.toString(), shown.toString());

		View host = ((ViewGroup) screen.findViewById(ResourceTranslator.getWidgetId("content_spacer"))).getChildAt(0);
		// The tap lands at mid width, 5 pixels below the second row's top.
		app.tap(host, host.getWidth() / 2, secondTop + 5);
		DetailScreen detail = app.follow(screen);
		app.settle(detail);
		// events[1] needs two events or more, as the class comment says.
		assertEquals(events[1].getID(), detail.getDisplayedEvent().getID());
	}
}
