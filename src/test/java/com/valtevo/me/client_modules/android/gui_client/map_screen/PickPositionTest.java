/*
 * Checks the map in its two position-picking modes. From the deck header's fake-position button it
 * sets a manual position by tap or by trackball; the position must reach the TraX server, and
 * revert turns it off again. From a form's location field the pick is carried back into the form,
 * which posts it. Both taps use tapPoint, which computes the coordinate under a pixel before the
 * tap, and the results are compared with what the servers received within a tolerance. The
 * fake-position tests end with moveTo so the app's position is back at its start.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.AppRun;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.FlipListScreen;
import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.FlipListScreenTest;
import com.valtevo.me.client_modules.android.gui_client.input_form.FormDialog;
import com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.PickFakePositionOverlay;
import com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.PickPostPositionOverlay;
import com.valtevo.me.client_modules.android.gui_client.map_screen_impl.MapScreen;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.shape.Coord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import standin.FormEndpoints;
import standin.TraxServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickPositionTest {

	private final MapApp app = new MapApp();

	@After
	public void stop() {
		app.stop();
	}

	/** the map's point a quarter of its width to the left of and above its centre */
	private static Coord tapPoint(MapScreen map, int[] xy) {
		IMapView view = MapApp.screen(map).getMapView();
		// xy is an output: e.g. a 480 by 800 view gives the pixel (120, 200), and the coordinate
		// under it is returned.
		xy[0] = view.getWidth() / 4;
		xy[1] = view.getHeight() / 4;
		return view.pixels2Coord(xy[0], xy[1], null);
	}

	/** Waits until the last position the TraX stand-in got is the coordinate, within the tolerance. */
	private void awaitAtServer(String what, Coord c, double tolerance) {
		// Compares the last reported position only; an empty list keeps the wait going, and each
		// axis must lie within the tolerance.
		app.host.await(what, () -> {
			List<PositionUpdate> reported = TraxServer.current().positions;
			Coord last = reported.isEmpty() ? null : reported.get(reported.size() - 1).getPosition();
			return last != null && Math.abs(last.getLat() - c.getLat()) < tolerance
					&& Math.abs(last.getLon() - c.getLon()) < tolerance;
		});
	}

	/**
	 * the header's fake-position button opens the map to pick one's position (the
	 * search row open); a tap there sets it, the header shows the fake position and the app
	 * reports the picked place to the server; "revert" gives the device's own position back. With
	 * the device's position sources off, the header warns and offers the location settings.
	 */
	@Test
	public void picksAFakePositionFromTheHeader() throws Exception {
		app.start();
		// Both sources are switched off before the map opens, so the header shows its warning
		// there.
		ShadowLocationManager sources = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		sources.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		sources.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ViewGroup header = (ViewGroup) app.deck.get().findViewById(ResourceTranslator.getWidgetId("header_spacer"));
		header.findViewById(ResourceTranslator.getWidgetId("btn_fake_pos")).performClick();
		// The header button starts the map from the deck, and openMap follows that start.
		MapScreen map = app.openMap(app.deck.get());
		assertTrue(MapApp.screen(map).getOverlay() instanceof PickFakePositionOverlay);
		assertEquals(View.VISIBLE, map.findViewById(ResourceTranslator.getWidgetId("search_overlay_input_row")).getVisibility());
		ViewGroup warning = (ViewGroup) map.findViewById(ResourceTranslator.getWidgetId("header_warn_rows"));
		TextView message = (TextView) warning.findViewById(ResourceTranslator.getWidgetId("message"));
		assertEquals("No position source available!", message.getText().toString());
		assertTrue(message.isShown());
		warning.findViewById(ResourceTranslator.getWidgetId("btn_pos_sources")).performClick();
		// The warning's button starts the system's location source settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.started(map).getAction());
		// GPS is turned back on before the pick.
		sources.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		Button revert = (Button) map.findViewById(ResourceTranslator.getWidgetId("but_revert_to_real_position"));
		// Revert is disabled while no fake position is set.
		assertTrue(!revert.isEnabled());

		// The map is drawn first so the view has its size before tapPoint projects the pixel.
		app.draw(map);
		int[] xy = new int[2];
		Coord picked = tapPoint(map, xy);
		app.tapMap(map, xy[0], xy[1]);
		// 1e-5 degrees is about a metre, so the server must get the tapped point itself.
		awaitAtServer("the picked position at the server", picked, 1e-5);
		assertTrue(AppRun.ppc().getCurrentStatus().isManuallyPositioning());
		// 300 ms let the screen catch up with the new status before revert's state is checked.
		app.later(300);
		assertTrue(revert.isEnabled());
		ImageView fakeIcon = (ImageView) map.findViewById(ResourceTranslator.getWidgetId("fake_pos_icon"));
		assertEquals(ResourceTranslator.getDrawableId("aq_fakepos_on"), shadowOf(fakeIcon.getDrawable()).getCreatedFromResId());
		app.save(map, "map-fake-position.png");

		revert.performClick();
		app.later(300);
		assertTrue(!AppRun.ppc().getCurrentStatus().isManuallyPositioning());
		assertEquals(ResourceTranslator.getDrawableId("aq_fakepos_off"), shadowOf(fakeIcon.getDrawable()).getCreatedFromResId());
		// Returns the position to the app's start point after the revert.
		app.moveTo(MapApp.LATITUDE, MapApp.LONGITUDE);
	}

	/**
	 * on the fake-position map, a press of the trackball, with no tap before it, picks the
	 * map's centre as a tap does: the server gets it and revert is offered.
	 */
	@Test
	public void trackballMovesThePickToTheCentre() throws Exception {
		app.start();
		ViewGroup header = (ViewGroup) app.deck.get().findViewById(ResourceTranslator.getWidgetId("header_spacer"));
		header.findViewById(ResourceTranslator.getWidgetId("btn_fake_pos")).performClick();
		MapScreen map = app.openMap(app.deck.get());
		app.draw(map);
		IMapView view = MapApp.screen(map).getMapView();
		// Scrolled by a quarter of each side, so the centre differs from where the map opened; the
		// redraw after 500 ms settles it before reading.
		view.scrollBy(view.getWidth() / 4, view.getHeight() / 4);
		app.later(500);
		app.draw(map);
		Coord centre = view.pixels2Coord(view.getWidth() / 2, view.getHeight() / 2, null);
		// Down then up with no tap before it picks the centre; the looser 1e-4, about 11 m, is
		// allowed at the server.
		app.trackball(map, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		awaitAtServer("the centre at the server", centre, 1e-4);
		app.later(300);
		Button revert = (Button) map.findViewById(ResourceTranslator.getWidgetId("but_revert_to_real_position"));
		assertTrue(revert.isEnabled());
		revert.performClick();
		app.later(300);
		app.moveTo(MapApp.LATITUDE, MapApp.LONGITUDE);
	}

	/**
	 * a form's location field opens the map to pick the post's position; after a tap and
	 * Back the form has that position and sends it.
	 */
	@Test
	public void picksThePositionOfAFormPost() throws Exception {
		app.start();
		// List "1004", the centre key and the "Book a place" choice open the form dialog.
		FlipListScreen list = FlipListScreenTest.open(app, "1004");
		FlipListScreenTest.press(app, list, KeyEvent.KEYCODE_DPAD_CENTER);
		FlipListScreenTest.choose(app, "Book a place");
		final FormDialog form = (FormDialog) ShadowDialog.getLatestDialog();
		app.host.pass(300);
		TextView where = null;
		// Ids 80000 to 80009 are tried in order and the first view found is taken; if none exists,
		// where stays null and the click below fails.
		for (int i = 0; where == null && i < 10; i++)
			where = (TextView) form.findViewById(80000 + i);
		((View) where.getParent()).performClick();
		// The form's owner activity is the one that started the map.
		MapScreen map = app.openMap(form.getOwnerActivity());
		assertTrue(MapApp.screen(map).getOverlay() instanceof PickPostPositionOverlay);

		app.draw(map);
		int[] xy = new int[2];
		Coord picked = tapPoint(map, xy);
		app.tapMap(map, xy[0], xy[1]);
		// Back finishes the map, and the pick goes back with it.
		app.key(map, KeyEvent.KEYCODE_BACK);
		assertTrue(map.isFinishing());
		// the form's window has the focus again, as Android tells it when the map is gone
		form.onWindowFocusChanged(true);

		((EditText) form.findViewById(60000)).setText("Kim");
		form.findViewById(ResourceTranslator.getWidgetId("but_submit")).performClick();
		// Waits until exactly one post has arrived at the page.
		app.host.await("the form at the page", new AppHost.Condition() {
			public boolean holds() {
				return FormEndpoints.posts(app.host.standIn).size() == 1;
			}
		});
		Map<String, String> values = FormEndpoints.posts(app.host.standIn).get(0).values;
		// The "where" value is "lat,lon"; each part is parsed and compared with the picked
		// coordinate within 1e-5.
		String[] latLon = values.get("where").split(",");
		assertEquals(picked.getLat(), Double.parseDouble(latLon[0]), 1e-5);
		assertEquals(picked.getLon(), Double.parseDouble(latLon[1]), 1e-5);
	}
}
