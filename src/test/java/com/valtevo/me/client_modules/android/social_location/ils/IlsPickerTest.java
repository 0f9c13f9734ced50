/*
 * Drives the location picker through IlsApp: the picker starts with its action, the user opens the
 * map from a label, and the picker's result intent is read once it finishes. The tests cover
 * attaching the current fix as it is, dragging the marker to another spot, and attaching a spot
 * with no address after the warning. A last test covers the session controller fetching an address
 * and a short URL for a fix, with no screen involved. Each test starts the app anew, and the After
 * method closes the app's whole screen stack.
 */
package com.valtevo.me.client_modules.android.social_location.ils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.MapApp;
import com.valtevo.me.client_modules.android.gui_client.map_screen_impl.MapScreen;
import com.valtevo.me.client_modules.android.social_location.ils.map2.BubbleAddressMarker;
import com.valtevo.me.client_modules.android.social_location.ils.map2.IlsOverlay;
import com.valtevo.trax.shared.shape.Coord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The location picker as another app uses it: started for a result with the picker's action, the
 * user chooses on the map, the picker answers with the chosen location.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IlsPickerTest {

	private final IlsApp app = new IlsApp();

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * the picker answers with the user's position (coordinates, its address and a short
	 * URL that leads to the position's map link) when the user attaches it, and with a cancel
	 * result when he cancels on the map or leaves the picker.
	 */
	@Test
	public void answersTheChosenLocationOrACancel() throws Exception {
		app.start();
		app.startPicker();
		// The label's click starts the map for a result, and choose brings the map up over the
		// picker.
		MapScreen map = app.choose("lbl_current_location");
		map.findViewById(ResourceTranslator.getWidgetId("ils_attach")).performClick();
		Intent result = app.answer(Activity.RESULT_OK);
		assertTrue(result.getBooleanExtra(IlsUtilities.SEE_MY_LOC_RESP, false));
		assertEquals(MapApp.LATITUDE, result.getDoubleExtra(IlsUtilities.SEE_MY_LOC_LAT, 0), 1e-6);
		assertEquals(MapApp.LONGITUDE, result.getDoubleExtra(IlsUtilities.SEE_MY_LOC_LNG, 0), 1e-6);
		assertEquals(0, result.getByteExtra(IlsUtilities.SEE_MY_LOC_CATEGORY, (byte) -1));
		assertEquals("Marienplatz 1, München", result.getStringExtra(IlsUtilities.SEE_MY_LOC_ADDRESS));
		assertEquals("80331", result.getStringExtra(IlsUtilities.SEE_MY_LOC_POSTAL_CODE));
		String longUrl = result.getStringExtra(IlsUtilities.SEE_MY_LOC_URI);
		assertTrue(longUrl, longUrl.contains("48.1374,+11.5755"));
		// Redirects are not followed, so the first response's Location header can be compared with
		// the long map URL.
		HttpURLConnection c = (HttpURLConnection) new URL(result.getStringExtra(IlsUtilities.SEE_MY_LOC_BITLY)).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(longUrl, c.getHeaderField("Location"));

		app.startPicker();
		map = app.choose("lbl_current_location");
		map.findViewById(ResourceTranslator.getWidgetId("ils_cancel")).performClick();
		// A cancel on the map marks the result with ilsCancel.
		assertTrue(app.answer(Activity.RESULT_CANCELED).getBooleanExtra("ilsCancel", false));

		// A back press on the picker itself, with no map opened, must still leave a result intent,
		// one whose response flag is false.
		app.startPicker().onBackPressed();
		assertFalse(app.answer(Activity.RESULT_CANCELED).getBooleanExtra(IlsUtilities.SEE_MY_LOC_RESP, true));
	}

	/**
	 * on the map the marker stands at the user's position; a long press on it and a drag
	 * move it to another spot, whose address the marker's bubble shows and which is attached.
	 */
	@Test
	public void dragsTheMarkerToTheChosenSpot() throws Exception {
		app.start();
		app.startPicker();
		MapScreen map = app.choose("lbl_current_location");
		IlsOverlay overlay = (IlsOverlay) MapApp.screen(map).getOverlay();
		BubbleAddressMarker marker = (BubbleAddressMarker) overlay.getMapMarkers()[0];
		assertEquals(MapApp.LATITUDE, marker.getCoord().getLat(), 1e-6);
		assertEquals(MapApp.LONGITUDE, marker.getCoord().getLon(), 1e-6);

		// to Frauenplatz 12
		app.settle(map);
		Point from = MapApp.pixelOf(map, marker.getCoord());
		View view = MapApp.screen(map).getMapView().getView();
		long t = SystemClock.uptimeMillis();
		// The finger goes down 10 pixels above the marker's point and stays still for the
		// long-press timeout plus 200 ms, so the press counts as long before any move.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y - 10, 0));
		app.later(ViewConfiguration.getLongPressTimeout() + 200);
		// the map follows the dragged marker, the finger the spot
		Coord frauenplatz = new Coord(48.1385, 11.5733);
		Point to = MapApp.pixelOf(map, frauenplatz);
		// The map pans while the marker is dragged, so the target's pixel shifts. Each round moves
		// the finger to where the target is now, 500 ms of event time later, and stops once that
		// pixel no longer changes between rounds, after at most five rounds.
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + i * 500, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
			app.later(1000);
			Point now = MapApp.pixelOf(map, frauenplatz);
			if (now.equals(to))
				break;
			to = now;
		}
		// The finger lifts where the target was last seen.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, to.x, to.y, 0));
		app.later(500);
		// The address is looked up after the drop; a set city name is taken as the lookup having
		// finished.
		app.host.await("the chosen spot's address", () -> marker.getAddress().getCityName() != null);
		assertEquals(map.getString(ResourceTranslator.getStringId("chosen_position")), marker.getAddress().getTitle());
		assertEquals("Frauenplatz 12", marker.getAddress().getAddressLine());
		app.save(map, "ils-map-dragged.png");

		map.findViewById(ResourceTranslator.getWidgetId("ils_attach")).performClick();
		Intent result = app.answer(Activity.RESULT_OK);
		assertEquals(1, result.getByteExtra(IlsUtilities.SEE_MY_LOC_CATEGORY, (byte) -1));
		// Compared within 0.0002 degrees, because the drop falls on a whole pixel, which lies a
		// little off the target coordinate.
		assertEquals(48.1385, result.getDoubleExtra(IlsUtilities.SEE_MY_LOC_LAT, 0), 0.0002);
		assertEquals(11.5733, result.getDoubleExtra(IlsUtilities.SEE_MY_LOC_LNG, 0), 0.0002);
		assertEquals("Frauenplatz 12, München", result.getStringExtra(IlsUtilities.SEE_MY_LOC_ADDRESS));
	}

	/**
	 * at a spot with no address the marker's bubble stops looking for one, Attach tells
	 * so, and Proceed attaches the spot without an address.
	 */
	@Test
	public void attachesASpotThatHasNoAddress() throws Exception {
		app.start();
		// Moved before the picker starts, so the map opens at a spot without an address.
		app.moveTo(48.2, 11.7);
		app.startPicker();
		MapScreen map = app.choose("lbl_current_location");
		BubbleAddressMarker marker = (BubbleAddressMarker) ((IlsOverlay) MapApp.screen(map).getOverlay()).getMapMarkers()[0];
		String finding = map.getString(ResourceTranslator.getStringId("finding_address"));
		// Waits only until the line is no longer the finding-address text; the next assert then
		// requires that the lookup ended with no line at all.
		app.host.await("the bubble's failed state", () -> !finding.equals(marker.getAddress().getAddressLine()));
		assertEquals(null, marker.getAddress().getAddressLine());
		// the bubble shows the title alone
		app.draw(map);

		map.findViewById(ResourceTranslator.getWidgetId("ils_attach")).performClick();
		// Attach shows a progress dialog first; 300 ms later its message must begin with the
		// could-not-find text, and its positive button attaches anyway.
		ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
		app.later(300);
		assertTrue(shadowOf(waiting).getMessage().toString().startsWith(
				map.getString(ResourceTranslator.getStringId("could_not_find_address_to_chosen_place"))));
		waiting.getButton(Dialog.BUTTON_POSITIVE).performClick();
		Intent result = app.answer(Activity.RESULT_OK);
		assertEquals(48.2, result.getDoubleExtra(IlsUtilities.SEE_MY_LOC_LAT, 0), 1e-6);
		assertEquals(null, result.getStringExtra(IlsUtilities.SEE_MY_LOC_ADDRESS));
	}

	/**
	 * a position fix gets its address and a short URL in the session, and the listeners
	 * hear of it, also when one of them leaves while it is told; a fix that moved less than half
	 * its accuracy changes nothing.
	 */
	@Test
	public void sessionFetchesAddressAndShortUrlOfAFix() throws Exception {
		app.start();
		// The session controller keeps static state, so it is reset before listeners are added and
		// a fix is fed in.
		IlsSessionController.reset();
		final ArrayList<Byte> told = new ArrayList<Byte>();
		// This listener removes itself while it is being told. The second listener, added after
		// it, must still hear the change, so notifying must survive a listener list that changes
		// during the loop.
		IlsSessionController.addIlsSessionListener(new IlsSessionController.IIlsSessionListener() {
			public void ilsSessionChanged() {
			}

			public void ilsSessionChanged(byte locationType) {
				IlsSessionController.removeIlsSessionListener(this);
			}
		});
		IlsSessionController.addIlsSessionListener(new IlsSessionController.IIlsSessionListener() {
			public void ilsSessionChanged() {
			}

			public void ilsSessionChanged(byte locationType) {
				told.add(locationType);
			}
		});
		IlsSessionController.updateUserPosition(fix(48.1385, 11.5733));
		final IlsFetchUnit unit = IlsSessionController.getFetchUnit(IlsSessionController.LOCATION_TYPE_CURRENT_LOCATION);
		app.host.await("the fix's address and short URL", new AppHost.Condition() {
			public boolean holds() {
				return unit.isComplete();
			}
		});
		assertEquals("Frauenplatz 12", unit.getAddress().getAddressLine());
		// The short URL must point at the test host's service, under its /s/ path.
		assertTrue(unit.getShortUrl().startsWith(app.host.standIn.base() + "/s/"));
		assertTrue(told.contains(IlsSessionController.LOCATION_TYPE_CURRENT_LOCATION));

		// This fix lies 0.00002 degrees north of the first, about 2.2 m. That is under half of the
		// 10 m accuracy, 5 m, so the unit keeps the first location and stays complete.
		IlsSessionController.updateUserPosition(fix(48.13852, 11.5733));
		assertEquals(48.1385, unit.getLocation().getLatitude(), 1e-9);
		assertTrue(unit.isComplete());
	}

	/**
	 * Every fix gets 10 m accuracy, the figure that the half-accuracy rule is measured against.
	 */
	private static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(10);
		return l;
	}
}
