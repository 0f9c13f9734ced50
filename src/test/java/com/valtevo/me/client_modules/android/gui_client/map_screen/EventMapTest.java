/*
 * Drives the map screen opened from one event of a flip list, and checks the single-event overlay,
 * the header headline and the address search. The test opens list "1001", taps its button 4,
 * follows the started map and reaches the inner BasicMapScreen through MapApp.screen. Each search
 * step first opens the search row from the options menu. It then submits by the button or by
 * Enter, and polls with app.later until the map centre or an alert matches. The kept queries are
 * read back from storage after a rotation has recreated the screen.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.AppRun;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.FlipListScreen;
import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.FlipListScreenTest;
import com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.SingleEventOverlay;
import com.valtevo.me.client_modules.android.gui_client.map_screen_impl.MapScreen;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.trax.shared.shape.Coord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventMapTest {

	/**
	 * A new MapApp for each test method, since JUnit makes a fresh instance per test.
	 */
	private final MapApp app = new MapApp();

	@After
	public void stop() {
		// Runs after every test, failed or not, so the next start finds no map context left over.
		app.stop();
	}

	/**
	 * an event's map button shows that event alone, its headline in the header. The
	 * address search ("Goto"): one hit moves the map there, several give the choice, none the
	 * "no results" dialog (an empty search too); the searches are kept for the next time.
	 */
	@Test
	public void showsTheEventAndSearchesAddresses() throws Exception {
		app.start();
		FlipListScreen list = FlipListScreenTest.open(app, "1001");
		FlipListScreenTest.tapButton(app, list, 4);
		final MapScreen map = app.openMap(list);
		// The overlay and map view live on the inner BasicMapScreen, not on the activity, so they
		// are read from it.
		final BasicMapScreen screen = MapApp.screen(map);
		assertTrue(screen.getOverlay() instanceof SingleEventOverlay);
		assertEquals("Christmas market opens", ((TextView) map.findViewById(ResourceTranslator.getWidgetId("text"))).getText().toString());
		// The overlay's navigation target equals the event's map position, which ties the overlay
		// to this one event.
		assertEquals(app.event("1001").getMapPosition(), screen.getOverlay().getNavigationTarget());
		app.save(map, "map-event.png");

		// Opens the search row through the options menu; the search button stays disabled until
		// the input holds text.
		app.menu(map, 122);
		final AutoCompleteTextView input = (AutoCompleteTextView) map.findViewById(ResourceTranslator.getWidgetId("search_input"));
		View search = map.findViewById(ResourceTranslator.getWidgetId("search_button"));
		assertFalse(search.isEnabled());
		input.setText("Odeonsplatz");
		assertTrue(search.isEnabled());
		search.performClick();
		// Each round advances the main looper 100 ms so the map's move can go on, then reads the
		// coordinate under the view's centre pixel; within 0.0002 degrees on both axes counts as
		// arrived.
		app.host.await("the map at Odeonsplatz", new AppHost.Condition() {
			public boolean holds() {
				app.later(100);
				Coord centre = screen.getMapView().pixels2Coord(screen.getMapView().getWidth() / 2, screen.getMapView().getHeight() / 2, null);
				return Math.abs(centre.getLat() - 48.1426) < 0.0002 && Math.abs(centre.getLon() - 11.5775) < 0.0002;
			}
		});
		// A search that moved the map collapses the input row to GONE.
		assertEquals(View.GONE, map.findViewById(ResourceTranslator.getWidgetId("search_overlay_input_row")).getVisibility());

		app.menu(map, 122);
		input.setText("Marienplatz");
		// Submitted with Enter this time, so both the button and the key path are covered.
		enter(input);
		// Two hits bring a choice dialog titled with the string of key 125, then the query and a
		// colon; awaitDialog compares the whole title.
		final AlertDialog choice = awaitDialog(StringProvider.instance().getString((short) 125) + "Marienplatz:");
		assertEquals(2, shadowOf(choice).getItems().length);
		// Index 1 is the second hit, the one the following wait expects the map to reach.
		shadowOf(choice).clickOnItem(1);
		app.host.await("the map at Marienplatz 8", new AppHost.Condition() {
			public boolean holds() {
				app.later(100);
				Coord centre = screen.getMapView().pixels2Coord(screen.getMapView().getWidth() / 2, screen.getMapView().getHeight() / 2, null);
				return Math.abs(centre.getLat() - 48.1372) < 0.0002 && Math.abs(centre.getLon() - 11.5760) < 0.0002;
			}
		});

		app.menu(map, 122);
		// An empty query is still submitted and ends in an untitled alert whose message is the
		// string of key 124.
		input.setText("");
		enter(input);
		assertEquals(StringProvider.instance().getString((short) 124), shadowOf(awaitDialog(null)).getMessage().toString());

		// kept for the autocompletion, and stored when the screen goes (here: the device turns)
		assertEquals("Marienplatz", input.getAdapter().getItem(1));
		// Rotation recreates the activity, and the queries are written to storage on the way out;
		// record 2 of that storage key is then read as UTF-8.
		app.rotate(map);
		String stored = new String(AppRun.ppc().getStorageHandler().read("com.valtevo.me.client_modules.android.gui.mapscrn", (byte) 2), "UTF-8");
		assertTrue(stored.contains("Odeonsplatz") && stored.contains("Marienplatz"));
	}

	/**
	 * A press is a down event followed by an up event on the same view, as a hardware key would
	 * send them.
	 */
	private void enter(View input) {
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** The next alert that shows: the one with the title, or with none. */
	private AlertDialog awaitDialog(final String title) {
		// The dialog already shown is remembered so that an earlier alert, such as the choice
		// dialog, is never taken again.
		final Dialog before = ShadowDialog.getLatestDialog();
		// A one-element array, because the anonymous condition cannot assign to a local of this
		// method.
		final AlertDialog[] shown = new AlertDialog[1];
		app.host.await("the dialog " + title, new AppHost.Condition() {
			public boolean holds() {
				app.later(100);
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Only a new alert that is showing counts; with a null title it must have no title
				// or an empty one, otherwise the title must match exactly.
				if (d != null && d != before && d.isShowing()
						&& (title == null ? shadowOf(d).getTitle() == null || shadowOf(d).getTitle().length() == 0 : title.equals(shadowOf(d).getTitle().toString())))
					shown[0] = d;
				return shown[0] != null;
			}
		});
		return shown[0];
	}
}
