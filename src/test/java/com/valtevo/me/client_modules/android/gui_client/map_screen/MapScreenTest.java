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
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreenTest {

	private final MapApp app = new MapApp();

	@After
	public void stop() {
		PluginOptions.ENABLE_POSITION_SIMULATOR = false;
		app.stop();
	}

	private View view(MapScreen map, String id) {
		return map.findViewById(ResourceTranslator.getWidgetId(id));
	}

	/**
	 * MAP-1, MAP-14: the map screen has the app's header with the channel's name (its fake-position
	 * button hidden), the search row (closed until "Goto"), the route button. MAP-8: the route
	 * button routes to the selected event in the app, the maneuvers in the legend; a tap on a
	 * maneuver selects it. MAP-7: the navigator button and "Navigate there" hand the target to the
	 * device's map app (geo:). Back returns to the channel's overlay, then closes the screen.
	 */
	@Test
	public void hostRoutesNavigatesAndGoesBackBetweenOverlays() throws Exception {
		app.start();
		final MapScreen map = app.openChannelMap();
		final BasicMapScreen screen = MapApp.screen(map);
		ViewGroup header = (ViewGroup) view(map, "header_spacer");
		assertEquals(app.news().getName(), ((TextView) header.findViewById(ResourceTranslator.getWidgetId("text"))).getText().toString());
		assertEquals(View.INVISIBLE, header.findViewById(ResourceTranslator.getWidgetId("btn_fake_pos")).getVisibility());
		// the marker farthest from the user, tapped
		app.draw(map);
		ChannelOverlay channel = (ChannelOverlay) screen.getOverlay();
		Coord here = AppRun.ppc().getLatestPosition();
		IMapMarker other = channel.getMapMarkers()[0];
		for (IMapMarker m : channel.getMapMarkers())
			if (WGS84.getInstance().getDistanceFast(m.getCoord(), here) > WGS84.getInstance().getDistanceFast(other.getCoord(), here))
				other = m;
		app.tapMap(map, other.getLastPaintPoint().x, other.getLastPaintPoint().y - 20);
		Coord target = channel.getCurrentMarker().getCoord();
		assertEquals(other.getCoord(), target);
		assertEquals(View.GONE, view(map, "search_overlay_input_row").getVisibility());
		app.menu(map, 122);
		assertEquals(View.VISIBLE, view(map, "search_overlay_input_row").getVisibility());
		app.tap(view(map, "overlay_filler"), 10, 10);
		assertEquals(View.GONE, view(map, "search_overlay_input_row").getVisibility());

		app.menu(map, 116);
		Intent geo = app.started(map);
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		assertEquals(Uri.parse("geo:" + target.getLat() + "," + target.getLon()), geo.getData());

		View route = view(map, "map_route_button");
		assertEquals(View.VISIBLE, route.getVisibility());
		route.performClick();
		final VerizonRoutingOverlay routing = (VerizonRoutingOverlay) screen.getOverlay();
		assertTrue(((ViewGroup) view(map, "map_content_footer")).getChildAt(0) instanceof VerizonRouteMapLegend);
		app.host.await("the route", new AppHost.Condition() {
			public boolean holds() {
				app.later(100);
				return routing.getLegendFrameCount() > 1;
			}
		});
		assertEquals(target, routing.getNavigationTarget());
		app.later(1000);
		app.save(map, "map-route.png");
		app.draw(map);
		int last = routing.getLegendFrameCount() - 1;
		com.alvatec.map.data.Coordinates p = routing.getManeuvers()[last].getPoint();
		android.graphics.Point at = MapApp.pixelOf(map, new Coord(p.getLatitude(), p.getLongitude()));
		app.tapMap(map, at.x, at.y);
		app.later(1000);
		at = MapApp.pixelOf(map, new Coord(p.getLatitude(), p.getLongitude()));
		assertTrue(Math.abs(at.x - screen.getMapView().getWidth() / 2) < 3);

		((ViewGroup) view(map, "top_right_button_spacer")).getChildAt(0).performClick();
		assertEquals(geo.getData(), app.started(map).getData());

		app.key(map, KeyEvent.KEYCODE_BACK);
		assertTrue(screen.getOverlay() instanceof ChannelOverlay);
		assertEquals(0, ((ViewGroup) view(map, "top_right_button_spacer")).getChildCount());
		app.key(map, KeyEvent.KEYCODE_BACK);
		assertTrue(map.isFinishing());
	}

	/**
	 * MAP-9: "Map mode" switches the map to satellite. MAP-10: "My location" zooms out to all the
	 * events again. MAP-11: the street-view button stays hidden (switched off in this build).
	 * MAP-12: the compass's bearing reaches the map. MAP-13: with the simulator option, volume up
	 * walks the position about, volume down takes the device's own again.
	 */
	@Test
	public void mapModeZoomCompassAndSimulator() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(compass);
		PluginOptions.ENABLE_POSITION_SIMULATOR = true;
		app.start();
		MapScreen map = app.openChannelMap();
		BasicMapScreen screen = MapApp.screen(map);
		VerizonMapViewWrapper view = (VerizonMapViewWrapper) screen.getMapView();

		app.menu(map, 115);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("satellite", view.getMapView().getMapController().getMapLayer().getMapType());

		for (int i = 0; i < 3; i++) {
			view.zoomInFixing(0, 0);
			app.later(500);
		}
		assertFalse(allMarkersShown(screen));
		app.menu(map, 117);
		app.later(1500);
		assertTrue(allMarkersShown(screen));
		assertEquals(View.GONE, view(map, "map_street_view").getVisibility());

		assertTrue(screen.isCompassActive());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
				.setValues(new float[] { 90, 0, 0 }).setTimestamp(1).build());
		assertEquals(90, BasicMapScreen.getBearing(), 0);

		app.key(map, KeyEvent.KEYCODE_VOLUME_UP);
		app.host.await("a simulated position", new AppHost.Condition() {
			public boolean holds() {
				Coord now = AppRun.ppc().getLatestPosition();
				return Math.abs(now.getLat() - MapApp.LATITUDE) > 0.0005 || Math.abs(now.getLon() - MapApp.LONGITUDE) > 0.0005;
			}
		});
		app.key(map, KeyEvent.KEYCODE_VOLUME_DOWN);
		app.moveTo(MapApp.LATITUDE, MapApp.LONGITUDE);
	}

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
