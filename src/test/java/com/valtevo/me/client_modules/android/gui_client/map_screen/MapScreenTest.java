/*
 * Checks the map screen in three runs. Opened on a channel, it shows the header, selects a tapped
 * marker, opens and closes the search row, hands the target out as geo: intents and closes on
 * Back. Opened by a route intent, the routing overlay's request is refused, and the legend's
 * private state is read by reflection until it reaches its failed value. The third run covers the
 * map type dialog, zooming back to all markers, compass events reaching the bearing, and the
 * position simulator's keys. PluginOptions.ENABLE_POSITION_SIMULATOR is static, so stop resets it
 * before closing the app.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.AppRun;
import com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.IMapMarker;
import com.valtevo.trax.shared.coordref.WGS84;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.ChannelOverlay;
import com.valtevo.me.client_modules.android.gui_client.map_screen_impl.MapScreen;
import com.valtevo.me.client_modules.android.gui_client.map_screen_impl.VerizonMapViewWrapper;
import com.valtevo.me.client_modules.android.gui_client.map_screen_impl.VerizonRouteMapLegend;
import com.valtevo.me.client_modules.android.gui_client.map_screen_impl.VerizonRoutingOverlayFactory;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.android.gui_client.map_screen_impl.VerizonRoutingOverlay;
import com.valtevo.trax.shared.shape.Coord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreenTest {

	private final MapApp app = new MapApp();

	@After
	public void stop() {
		// Reset here, because @After runs even when the test fails and the flag would otherwise
		// reach later tests.
		PluginOptions.ENABLE_POSITION_SIMULATOR = false;
		app.stop();
	}

	private View view(MapScreen map, String id) {
		return map.findViewById(ResourceTranslator.getWidgetId(id));
	}

	/**
	 * the map screen has the app's header with the channel's name (its fake-position
	 * button hidden), the search row (closed until "Goto"), the route button. "Navigate
	 * there" and the route button hand the selected event to the device's map app (geo:). Back
	 * closes the screen.
	 */
	@Test
	public void hostNavigatesAndRoutesToTheSelectedEvent() throws Exception {
		app.start();
		final MapScreen map = app.openChannelMap();
		final BasicMapScreen screen = MapApp.screen(map);
		ViewGroup header = (ViewGroup) view(map, "header_spacer");
		assertEquals(app.news().getName(), ((TextView) header.findViewById(ResourceTranslator.getWidgetId("text"))).getText().toString());
		// INVISIBLE rather than GONE, so the button keeps its place in the header.
		assertEquals(View.INVISIBLE, header.findViewById(ResourceTranslator.getWidgetId("btn_fake_pos")).getVisibility());
		// the marker farthest from the user, tapped
		app.draw(map);
		ChannelOverlay channel = (ChannelOverlay) screen.getOverlay();
		Coord here = AppRun.ppc().getLatestPosition();
		// Starts from the first marker and keeps any farther one by fast distance; on a tie the
		// earlier marker stays.
		IMapMarker other = channel.getMapMarkers()[0];
		for (IMapMarker m : channel.getMapMarkers())
			if (WGS84.getInstance().getDistanceFast(m.getCoord(), here) > WGS84.getInstance().getDistanceFast(other.getCoord(), here))
				other = m;
		// The tap lands 20 px above the marker's last paint point, and the assertion below shows
		// it still selects that marker.
		app.tapMap(map, other.getLastPaintPoint().x, other.getLastPaintPoint().y - 20);
		Coord target = channel.getCurrentMarker().getCoord();
		assertEquals(other.getCoord(), target);
		assertEquals(View.GONE, view(map, "search_overlay_input_row").getVisibility());
		app.menu(map, 122);
		assertEquals(View.VISIBLE, view(map, "search_overlay_input_row").getVisibility());
		// A tap on the filler area closes the search row again.
		app.tap(view(map, "overlay_filler"), 10, 10);
		assertEquals(View.GONE, view(map, "search_overlay_input_row").getVisibility());

		app.menu(map, 116);
		Intent geo = app.started(map);
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The URI is "geo:" and the target's lat and lon as Java prints doubles, e.g. 48.137 and
		// 11.575 give geo:48.137,11.575.
		assertEquals(Uri.parse("geo:" + target.getLat() + "," + target.getLon()), geo.getData());

		View route = view(map, "map_route_button");
		assertEquals(View.VISIBLE, route.getVisibility());
		route.performClick();
		// The route button sends the same geo URI, and the overlay stays the channel overlay, so
		// no in-app routing starts.
		assertEquals(geo.getData(), app.started(map).getData());
		assertTrue(screen.getOverlay() instanceof ChannelOverlay);

		app.key(map, KeyEvent.KEYCODE_BACK);
		assertTrue(map.isFinishing());
	}

	/**
	 * a map intent with a route event opens the routing overlay, which asks the SDK for the
	 * route; the SDK's licence check refuses it, so the legend shows its failed state, the refusal
	 * is logged and no route is drawn. The overlay's navigator button hands the target to
	 * the device's map app (geo:).
	 */
	@Test
	public void routingOverlayShowsTheRefusedRoute() throws Exception {
		app.start();
		// The target lies 0.01 degrees of latitude north of the app's position, about 1.1 km.
		Coord target = new Coord(MapApp.LATITUDE + 0.01, MapApp.LONGITUDE);
		// The three extras make the screen build the routing overlay towards that coordinate.
		MapScreen map = app.open(MapScreen.class, new Intent().putExtra(VerizonRoutingOverlayFactory.EXTRA_KEY_ROUTE_TO_EVENT, "target")
				.putExtra(VerizonRoutingOverlayFactory.EXTRA_KEY_LAT, target.getLat())
				.putExtra(VerizonRoutingOverlayFactory.EXTRA_KEY_LON, target.getLon()));
		final VerizonRoutingOverlay routing = (VerizonRoutingOverlay) MapApp.screen(map).getOverlay();
		final VerizonRouteMapLegend legend = (VerizonRouteMapLegend) ((ViewGroup) view(map, "map_content_footer")).getChildAt(0);
		// state is private to the legend; the wait ends when its byte equals 3, the value the wait
		// names as the failed state.
		final java.lang.reflect.Field state = VerizonRouteMapLegend.class.getDeclaredField("state");
		state.setAccessible(true);
		app.host.await("the legend's failed state", new AppHost.Condition() {
			public boolean holds() {
				app.later(100);
				try {
					return state.getByte(legend) == 3;
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		});
		// No legend frames means no route was drawn.
		assertEquals(0, routing.getLegendFrameCount());
		boolean logged = false;
		// Any line under the AppLog tag with the refusal text satisfies the check.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog"))
			logged |= item.msg.contains("feature 1024 is not licensed");
		assertTrue(logged);

		((ViewGroup) view(map, "top_right_button_spacer")).getChildAt(0).performClick();
		assertEquals(Uri.parse("geo:" + target.getLat() + "," + target.getLon()), app.started(map).getData());
	}

	/**
	 * "Map mode" switches the map to satellite. "My location" zooms out to all the
	 * events again. The street-view button stays hidden (switched off in this build).
	 * the compass's bearing reaches the map. With the simulator option, volume up
	 * walks the position about, volume down takes the device's own again.
	 */
	@Test
	public void mapModeZoomCompassAndSimulator() throws Exception {
		// The orientation sensor is registered before the app starts, so the screen finds it when
		// it asks for the compass.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(compass);
		// Set before start, so the simulator's keys are active on this run.
		PluginOptions.ENABLE_POSITION_SIMULATOR = true;
		app.start();
		MapScreen map = app.openChannelMap();
		BasicMapScreen screen = MapApp.screen(map);
		VerizonMapViewWrapper view = (VerizonMapViewWrapper) screen.getMapView();

		app.menu(map, 115);
		// Item 1 of the map mode dialog is the one that switches to satellite, as the next check
		// shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("satellite", view.getMapView().getMapController().getMapLayer().getMapType());

		// Three zoom steps at pixel (0, 0), each given 500 ms, push some markers out of the view.
		for (int i = 0; i < 3; i++) {
			view.zoomInFixing(0, 0);
			app.later(500);
		}
		assertFalse(allMarkersShown(screen));
		app.menu(map, 117);
		// The zoom out is given 1500 ms before every marker is required inside the view.
		app.later(1500);
		assertTrue(allMarkersShown(screen));
		assertEquals(View.GONE, view(map, "map_street_view").getVisibility());

		assertTrue(screen.isCompassActive());
		// An orientation event whose first value is 90 must come out as a bearing of 90.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
				.setValues(new float[] { 90, 0, 0 }).setTimestamp(1).build());
		assertEquals(90, BasicMapScreen.getBearing(), 0);

		app.key(map, KeyEvent.KEYCODE_VOLUME_UP);
		app.host.await("a simulated position", new AppHost.Condition() {
			public boolean holds() {
				Coord now = AppRun.ppc().getLatestPosition();
				// Any move beyond 0.0005 degrees on either axis counts as simulated.
				return Math.abs(now.getLat() - MapApp.LATITUDE) > 0.0005 || Math.abs(now.getLon() - MapApp.LONGITUDE) > 0.0005;
			}
		});
		app.key(map, KeyEvent.KEYCODE_VOLUME_DOWN);
		// Puts the position back at the app's start point so nothing carries over.
		app.moveTo(MapApp.LATITUDE, MapApp.LONGITUDE);
	}

	/**
	 * True only if every marker projects inside [0, width) by [0, height) of the view; it returns
	 * false at the first one outside, and true for no markers.
	 */
	private static boolean allMarkersShown(BasicMapScreen screen) {
		IMapView view = screen.getMapView();
		for (IMapMarker m : ((ChannelOverlay) screen.getOverlay()).getMapMarkers()) {
			android.graphics.Point p = view.coord2Pixels(m.getCoord(), null);
			if (p.x < 0 || p.y < 0 || p.x >= view.getWidth() || p.y >= view.getHeight())
				return false;
		}
		return true;
	}
}
