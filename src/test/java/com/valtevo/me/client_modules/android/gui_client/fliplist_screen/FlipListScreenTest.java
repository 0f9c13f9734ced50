/*
 * Helpers and tests for FlipListScreen, reached the way a click on the home-screen widget reaches
 * it. open stores a WidgetConfig under a fixed widget ID and starts the screen with that widget's
 * click intent. press, tapButton, flipTo and choose then drive the keys, the panel's button bar
 * and the action dialog. Each helper lets the app's host run for a set time, so work posted by the
 * screen finishes before the next assertion. The helpers are static so that CommentDialogTest and
 * FormDialogTest can build their flows on them, and every test starts its own ScreensApp, which
 * the @After method stops.
 */
package com.valtevo.me.client_modules.android.gui_client.fliplist_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.QuickTipDialog;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.ScreensApp;
import com.valtevo.me.client_modules.android.gui_client.ValtevoBrowser;
import com.valtevo.me.client_modules.android.gui_client.settings.SettingsScreen;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.android.gui_client.widget.WidgetConfig;
import com.valtevo.me.client_modules.android.gui_client.widget.WidgetPersistentData;
import com.valtevo.me.client_modules.android.gui_client.widget.WidgetViewFactory;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The event list as the home-screen widget opens it: a widget shows City News, and a click on it
 * opens the list at the widget's event.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlipListScreenTest {

	/**
	 * Every call to open uses this one widget ID, so each call stores its config under the same
	 * key.
	 */
	private static final int WIDGET = 7;

	private final ScreensApp app = new ScreensApp();

	@After
	public void stop() {
		app.stop();
	}

	/** the widget's click, with the widget showing City News at the given event */
	public static FlipListScreen open(ScreensApp app, String eventId) {
		WidgetConfig config = new WidgetConfig(WIDGET);
		// The widget is set to show the news channel, with the requested event as its last update.
		config.setServiceID(app.news().getID());
		config.setLastUpdateEventID(eventId);
		// The config is stored first, and only then is the click intent built for the same widget
		// ID, as the widget itself would build it.
		WidgetPersistentData.setWidgetConfig(RuntimeEnvironment.getApplication(), WIDGET, config);
		Intent click = WidgetViewFactory.getEventDetailsIntent(RuntimeEnvironment.getApplication(), WIDGET);
		FlipListScreen screen = app.open(FlipListScreen.class, click);
		// Settling before returning means callers see the event already displayed.
		app.settle(screen);
		return screen;
	}

	public static void press(ScreensApp app, FlipListScreen screen, int keyCode) {
		// Both a down and an up event are sent, as a real key press sends them, and the 100 ms
		// pass lets the screen react before the caller checks anything.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		app.host.pass(100);
	}

	/** flips through the channel's events by keys and trackball; keeps its place on rotation. */
	@Test
	public void flipsThroughTheEventsByKeysAndTrackball() throws Exception {
		app.start();
		String first = app.news().getEvents()[0].getID();
		FlipListScreen screen = open(app, first);
		// Opening at the first event puts the display at index 0.
		assertEquals(first, screen.getDisplayedEvent().getID());
		press(app, screen, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, screen.getDisplayedEventIndex());
		// A trackball move of 0.5 to the right flips one event further, from index 1 to index 2.
		screen.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.5f, 0, 0));
		assertEquals(2, screen.getDisplayedEventIndex());
		String third = screen.getDisplayedEvent().getID();
		// Left and then right returns to the same event, which the check after rotation depends
		// on.
		press(app, screen, KeyEvent.KEYCODE_DPAD_LEFT);
		press(app, screen, KeyEvent.KEYCODE_DPAD_RIGHT);

		// Writes a screenshot to target/fliplist.png to look at; nothing is asserted about it.
		AppHost.saveScreen(screen, new java.io.File("target/fliplist.png"));
		// rotate hands back a new screen instance, so the variable is reassigned, and the third
		// event must still be the one shown.
		screen = app.rotate(screen);
		assertEquals(third, screen.getDisplayedEvent().getID());
	}

	/** moves on to the event with the ID */
	static void flipTo(ScreensApp app, FlipListScreen screen, String eventId) {
		// The event must be in the screen's list. The loop then presses one step at a time toward
		// it, for example two right presses to get from index 1 to index 3.
		int target = screen.getAllPushEvents().indexOf(app.event(eventId));
		while (screen.getDisplayedEventIndex() != target) {
			press(app, screen, target > screen.getDisplayedEventIndex() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
		}
		assertEquals(eventId, screen.getDisplayedEvent().getID());
		// Settling after arrival lets the panel for the new event finish before callers tap it.
		app.settle(screen);
	}

	static EventPanel panel(FlipListScreen screen) {
		// The EventPanel is the first child of the fliplist_eventPanel container.
		return (EventPanel) ((ViewGroup) screen.findViewById(ResourceTranslator.getWidgetId("fliplist_eventPanel"))).getChildAt(0);
	}

	/** taps the button of the event panel's bar: 0 like, 1 favorite, 2 comment, 3 action, 4 map */
	public static void tapButton(ScreensApp app, FlipListScreen screen, int button) {
		EventPanel panel = panel(screen);
		// The tap lands at the middle of the button's fifth of the width, 5 px above the bottom
		// edge. For button 2 on a 500 px panel, x is 500 × 2.5 / 5 = 250.
		app.tap(panel, panel.getWidth() * (button + 0.5f) / 5, panel.getHeight() - 5);
	}

	/** the button of the action dialog with the label, pressed */
	public static void choose(ScreensApp app, String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The newest dialog has to be the ActionSelectDialog. Each of its buttons is matched on
		// the text of its label child.
		assertTrue(dialog instanceof ActionSelectDialog);
		ViewGroup pane = (ViewGroup) dialog.findViewById(ResourceTranslator.getWidgetId("content_pane"));
		for (int i = 0; i < pane.getChildCount(); i++) {
			View button = pane.getChildAt(i);
			if (label.equals(((TextView) button.findViewById(ResourceTranslator.getWidgetId("label"))).getText().toString())) {
				button.performClick();
				app.host.pass(100);
				return;
			}
		}
		// Reached only when no button carries the label; the error message names the missing
		// action.
		throw new AssertionError("no action " + label);
	}

	/**
	 * an event's actions: the choice among several, the dialer, the mail chooser, the
	 * browser, and from the map button street view and the map.
	 */
	@Test
	public void runsTheEventsActions() throws Exception {
		app.start();
		FlipListScreen screen = open(app, "1004");
		// The centre key on event 1004 opens the choice among its several actions.
		press(app, screen, KeyEvent.KEYCODE_DPAD_CENTER);
		choose(app, "Call the guide");
		// app.started returns the intent the screen started last, which is why each action is
		// checked right after it is chosen.
		Intent dial = app.started(screen);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:+49897654321"), dial.getData());

		press(app, screen, KeyEvent.KEYCODE_DPAD_CENTER);
		choose(app, "Tell a friend");
		Intent chooser = app.started(screen);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent, and the mail subject carries the event's title.
		assertEquals("Old town guided walk", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_SUBJECT));

		// Event 1005 has a web action, and its map button is used next.
		flipTo(app, screen, "1005");
		press(app, screen, KeyEvent.KEYCODE_DPAD_CENTER);
		choose(app, "About the artist");
		Intent web = app.started(screen);
		assertEquals(ValtevoBrowser.class.getName(), web.getComponent().getClassName());
		assertEquals("1005", web.getStringExtra("actionEventID"));
		// The browser intent names the action by event ID and by its index in the event's actions,
		// here 0.
		assertEquals(0, web.getIntExtra("actionIndex", -1));

		tapButton(app, screen, 4);
		// On this event the map button starts a street view intent whose coordinates are written
		// with six decimals.
		assertEquals(Uri.parse("google.streetview:cbll=48.137600,11.576200"), app.started(screen).getData());

		flipTo(app, screen, "1001");
		// On event 1001 the map button opens the app's own map screen, passing both the event ID
		// and the channel ID.
		tapButton(app, screen, 4);
		Intent map = app.started(screen);
		assertEquals("com.valtevo.me.client_modules.android.gui_client.map_screen_impl.MapScreen", map.getComponent().getClassName());
		assertEquals("1001", map.getStringExtra("showEvent"));
		assertEquals(app.news().getID(), map.getLongExtra("service", -1));
	}

	/** favorites the shown event by key and by button (the quick tip comes first), likes it. */
	@Test
	public void favoritesAndLikesTheShownEvent() throws Exception {
		app.start();
		FlipListScreen screen = open(app, "1004");
		final IPushEvent walk = app.event("1004");
		// The F key makes the shown event a favorite.
		press(app, screen, KeyEvent.KEYCODE_F);
		app.host.await("the favorite", new AppHost.Condition() {
			public boolean holds() {
				return walk.isFavorite();
			}
		});
		// The favorite button first brings up the quick tip, and the favorite is then removed
		// again.
		tapButton(app, screen, 1);
		assertTrue(ShadowDialog.getLatestDialog() instanceof QuickTipDialog);
		app.host.await("no favorite", new AppHost.Condition() {
			public boolean holds() {
				return !walk.isFavorite();
			}
		});

		app.host.await("the social info", new AppHost.Condition() {
			public boolean holds() {
				return walk.getSocialInfo().isLikable();
			}
		});
		// The like is tapped only once the social info reports the event likable; afterwards the
		// like state must read 1.
		tapButton(app, screen, 0);
		app.host.await("the like", new AppHost.Condition() {
			public boolean holds() {
				return walk.getSocialInfo().getLikeState() == 1;
			}
		});
	}

	/** the titles of the menu's visible items */
	static String visibleItems(Menu menu) {
		// Each visible title is followed by ';', so two visible items A and B give "A;B;" and a
		// menu with none gives "".
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				ret.append(menu.getItem(i).getTitle()).append(';');
			}
		}
		return ret.toString();
	}

	/**
	 * the menu opens the services screen at the channel and the help page; configure
	 * (no configuration page) and the Facebook items stay hidden, also without Facebook.
	 */
	@Test
	public void menuOpensTheServicesScreenAndTheHelp() throws Exception {
		app.start();
		FlipListScreen screen = open(app, "1004");
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		// Create and prepare are called in the order the platform uses, so the visibility set in
		// prepare is what gets counted.
		screen.onPrepareOptionsMenu(menu);
		StringProvider strings = (StringProvider) StringProvider.instance();
		// Only the items titled by strings 1 and 3 are visible.
		assertEquals(strings.getString((short) 1) + ";" + strings.getString((short) 3) + ";", visibleItems(menu));

		((RoboMenuItem) menu.getItem(1)).click();
		// Item 1 opens SettingsScreen centred on the channel through start_center_id.
		Intent services = app.started(screen);
		assertEquals(SettingsScreen.class.getName(), services.getComponent().getClassName());
		assertEquals(app.news().getID(), services.getLongExtra("start_center_id", -1));
		((RoboMenuItem) menu.getItem(4)).click();
		// Item 4 opens the browser at help URL 1, with the info flag set.
		Intent help = app.started(screen);
		assertEquals(ValtevoBrowser.class.getName(), help.getComponent().getClassName());
		assertEquals(strings.getURL((byte) 1), help.getStringExtra("url"));
		assertTrue(help.getBooleanExtra("info", false));

		// The flag is static and shared across tests, so the finally block puts it back to true
		// even when an assertion fails.
		PluginOptions.ENABLE_FACEBOOK = false;
		try {
			menu = new RoboMenu(screen);
			screen.onCreateOptionsMenu(menu);
			screen.onPrepareOptionsMenu(menu);
			assertEquals(strings.getString((short) 1) + ";" + strings.getString((short) 3) + ";", visibleItems(menu));
		} finally {
			PluginOptions.ENABLE_FACEBOOK = true;
		}
	}

	/**
	 * the list follows the server while it shows: travelling to Berlin, the server sends
	 * the event there, the channel is sorted anew by distance, and the shown event stays shown.
	 */
	@Test
	public void followsTheServerWhileItShows() throws Exception {
		app.start();
		final FlipListScreen screen = open(app, "1004");
		// At the start position the channel holds five events.
		assertEquals(5, screen.getAllPushEvents().size());
		// After the move the wait needs both a sixth event and event 1003 in first place, because
		// the channel is sorted again by distance from the new position.
		app.moveTo(52.5160, 13.3770);
		app.host.await("the event in Berlin", new AppHost.Condition() {
			public boolean holds() {
				return screen.getAllPushEvents().size() == 6 && "1003".equals(screen.getAllPushEvents().get(0).getID());
			}
		});
		// The shown event stays 1004, and the displayed index follows that event to its new place
		// in the sorted list.
		assertEquals("1004", screen.getDisplayedEvent().getID());
		assertEquals(screen.getAllPushEvents().indexOf(app.event("1004")), screen.getDisplayedEventIndex());
	}
}
