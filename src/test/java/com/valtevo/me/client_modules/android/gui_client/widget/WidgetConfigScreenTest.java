/*
 * Drives the widget configuration activity the way the launcher would. WidgetHome starts the app
 * and places a widget. configure opens the screen with ACTION_APPWIDGET_CONFIGURE and waits until
 * its list names both channels, and press and tapRow act on it. The test first presses OK with no
 * row chosen and expects a cancelled result with no stored service. It then opens a fresh screen,
 * taps City News and presses OK, and expects RESULT_OK carrying the widget's ID, the stored
 * subscription once the main looper has moved 10 ms on, and the first event's headline on the
 * widget.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.widget.config_screen.ServiceRow;
import com.valtevo.me.client_modules.android.gui_client.widget.config_screen.WidgetConfigScreen;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * the home screen opens the configuration screen for a newly placed widget; the user
 * picks a channel from the list and confirms, and the widget shows the channel. OK with nothing
 * picked cancels the placing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class WidgetConfigScreenTest {

	private final WidgetHome home = new WidgetHome();

	@After
	public void stop() {
		home.stop();
	}

	@Test
	public void thePickedChannelIsStoredAndShownAndOkWithoutPickCancels() throws Exception {
		home.start();
		int id = home.place();

		WidgetConfigScreen screen = configure(id);
		press(screen, "widget_but_ok");
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		// Long.MIN_VALUE is the store's answer for a widget with no stored service, as
		// WidgetConfigStoreTest shows for a deleted config, so the cancelled screen left nothing
		// behind.
		assertEquals(Long.MIN_VALUE, WidgetPersistentData.getServiceIDtoWidgetID(home.app, id));

		// A second screen is built for the same widget ID because the first one is already
		// finishing.
		screen = configure(id);
		tapRow(screen, "City News");
		press(screen, "widget_but_ok");
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The default of -1 makes a missing EXTRA_APPWIDGET_ID fail the comparison instead of
		// passing by accident.
		assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// the choice is stored 10 ms after OK, and the widget service draws it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(WidgetHome.CITY_NEWS, WidgetPersistentData.getServiceIDtoWidgetID(home.app, id));
		// awaitHeadline polls for up to 30 s because the widget is drawn asynchronously, after the
		// engine has City News's events.
		home.awaitHeadline(id, home.news().getEvents()[0].getHeadline());
	}

	/** The screen as the home screen opens it for the widget, once it lists the user's channels. */
	private WidgetConfigScreen configure(int id) {
		// The EXTRA_APPWIDGET_ID extra is the only way the screen learns which widget it
		// configures.
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClassName(home.app, WidgetConfigScreen.class.getName())
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// setup takes the activity through create, start and resume, so the list view exists
		// before it is polled.
		final WidgetConfigScreen screen = Robolectric.buildActivity(WidgetConfigScreen.class, intent).setup().get();
		// The list first holds rows without a name; waiting for both names means the channels have
		// reached the screen before any row is tapped.
		home.await("the channels City News and Traffic", new AppHost.Condition() {
			public boolean holds() {
				List<String> names = rows(screen);
				return names.contains("City News") && names.contains("Traffic");
			}
		});
		return screen;
	}

	private static DynamicListView list(WidgetConfigScreen screen) {
		// The list is read from the private field listView by reflection, so renaming that field
		// breaks every helper below.
		return ReflectionHelpers.getField(screen, "listView");
	}

	/** The channel names of the list's rows; other rows (loading) have none. */
	private static List<String> rows(WidgetConfigScreen screen) {
		List<String> names = new ArrayList<String>();
		for (IDynamicListRow row : list(screen).getRows()) {
			// Rows that are not ServiceRow give an empty string, so the result keeps one entry per
			// row, in row order.
			names.add(row instanceof ServiceRow ? ((ServiceRow) row).getService().getName() : "");
		}
		return names;
	}

	/** A finger taps the channel's row. */
	private void tapRow(WidgetConfigScreen screen, String name) {
		View host = (View) list(screen).getHost();
		// y sums the heights of the rows above the target and then adds half the target's height,
		// so the touch lands mid-row: with two 60 px rows above it, y = 120 + 30 = 150.
		int y = 0;
		for (IDynamicListRow row : list(screen).getRows()) {
			if (row instanceof ServiceRow && name.equals(((ServiceRow) row).getService().getName())) {
				long now = SystemClock.uptimeMillis();
				y += row.getHeight(false) / 2;
				// A down and an up at the same point, 50 ms apart, make a tap; both go to the
				// list's host view, which maps y to a row.
				host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
				host.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, y, 0));
				// pass(50) lets the app handle the tap before the next step reads or presses
				// anything.
				home.host.pass(50);
				return;
			}
			y += row.getHeight(false);
		}
		// Reaching the end means no row had that name; the message lists the names that were
		// present.
		throw new AssertionError("no row " + name + " in " + rows(screen));
	}

	private void press(WidgetConfigScreen screen, String button) {
		// The button is looked up by name through ResourceTranslator, so the string must be a name
		// it can resolve.
		screen.findViewById(ResourceTranslator.getWidgetId(button)).performClick();
		home.host.pass(50);
	}
}
