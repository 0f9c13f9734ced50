/*
 * Tests MapScreen showing a channel's events as markers through MapApp. Both tests open the map
 * and reach its ChannelOverlay and its map view through MapApp.screen. They act through taps,
 * trackball moves and camera moves, each followed by app.later or app.draw so painting catches up
 * before marker positions are read. Positions taken from getLastPaintPoint are those of the latest
 * draw.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.view.ViewGroup;

import com.valtevo.me.client_modules.AppRun;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.DetailScreen;
import com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.ChannelOverlay;
import com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.IMapMarker;
import com.valtevo.me.client_modules.android.gui_client.map_screen_impl.MapScreen;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.trax.shared.coordref.WGS84;
import com.valtevo.trax.shared.shape.Coord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelMapTest {

	private final MapApp app = new MapApp();

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * the channel's map button shows its events with a map position as markers with the
	 * legend under them; a tap on a marker selects it (the legend follows), a selected marker off
	 * the screen shows at the rim and a tap there brings it back, the legend opens the event.
	 */
	@Test
	public void showsTheChannelsEventsAndOpensTheSelectedOne() throws Exception {
		app.start();
		MapScreen map = app.openChannelMap();
		app.save(map, "map-channel.png");

		ChannelOverlay overlay = (ChannelOverlay) MapApp.screen(map).getOverlay();
		Coord here = AppRun.ppc().getLatestPosition();
		IMapMarker[] markers = overlay.getMapMarkers();
		int mapped = 0;
		// Only events that have a map position count, and there must be exactly one marker for
		// each of them.
		for (IPushEvent e : app.news().getEvents())
			mapped += e.getMapPosition() == null ? 0 : 1;
		assertEquals(mapped, markers.length);
		ViewGroup footer = (ViewGroup) map.findViewById(ResourceTranslator.getWidgetId("map_content_footer"));
		// The legend is the first child of the map's footer.
		EventMapLegend legend = (EventMapLegend) footer.getChildAt(0);

		// the marker farthest from the user
		IMapMarker other = markers[0];
		// The loop keeps the marker with the greatest fast distance from the current position.
		// Starting from the first marker, a marker replaces the current pick only when it is
		// strictly farther away.
		for (IMapMarker m : markers)
			if (WGS84.getInstance().getDistanceFast(m.getCoord(), here) > WGS84.getInstance().getDistanceFast(other.getCoord(), here))
				other = m;
		// The farthest marker must not start out selected, or the tap would prove nothing.
		assertNotSame(other, overlay.getCurrentMarker());
		Point p = other.getLastPaintPoint();
		// The tap lands 20 px above the marker's paint point, on its head, where a tap selects it.
		app.tapMap(map, p.x, p.y - 20);
		assertSame(other, overlay.getCurrentMarker());

		// zoomed in on the user, the selected marker is at the rim; a tap there centres it again
		IMapView view = MapApp.screen(map).getMapView();
		// The map is centred on the user and then zoomed in three times around the view's centre,
		// with 500 ms after each step, until the selected marker is off the screen.
		view.animateTo(here);
		app.later(500);
		for (int i = 0; i < 3; i++) {
			view.zoomInFixing(view.getWidth() / 2, view.getHeight() / 2);
			app.later(500);
		}
		app.save(map, "map-channel-rim.png");
		// The point starts at -1, so the check that x is at least 0 shows that a rim object was
		// found for the selected marker's coordinate.
		Point rim = new Point(-1, -1);
		for (ABasicOverlay.RimClickObject o : overlay.activeRimObjects)
			if (o.coord.equals(other.getCoord()))
				rim.set(o.rect.centerX(), o.rect.centerY());
		assertTrue(rim.x >= 0);
		app.tapMap(map, rim.x, rim.y);
		Point back = MapApp.pixelOf(map, other.getCoord());
		// Tapping the rim brings the marker back, and it must then lie within 3 px of the view's
		// horizontal centre.
		assertTrue(Math.abs(back.x - MapApp.screen(map).getMapView().getWidth() / 2) < 3);
		

		// The legend opens DetailScreen for the channel, starting at the selected marker's event.
		legend.performClick();
		Intent detail = app.started(map);
		assertEquals(DetailScreen.class.getName(), detail.getComponent().getClassName());
		assertEquals(app.news().getID(), detail.getLongExtra("serviceId", -1));
		assertEquals(((ChannelOverlay.MapPushEvent) other).getPushEvent().getID(), detail.getStringExtra("startEvent"));
	}

	/** a trackball move selects the marker at the map's centre. */
	@Test
	public void trackballSelectsTheMarkerAtTheCentre() throws Exception {
		app.start();
		MapScreen map = app.openChannelMap();
		ChannelOverlay overlay = (ChannelOverlay) MapApp.screen(map).getOverlay();
		app.draw(map);
		IMapMarker other = null;
		// The loop picks a marker that is painted and not selected; when several qualify, the last
		// one wins.
		for (IMapMarker m : overlay.getMapMarkers())
			if (m.isCurrentlyPainted() && m != overlay.getCurrentMarker())
				other = m;
		// the map centred on the marker's head, which a tap takes 20 px above its point
		IMapView view = MapApp.screen(map).getMapView();
		Point p = other.getLastPaintPoint();
		// The map is centred on the point 20 px above the marker's paint point, its head, which is
		// where a tap would also land.
		view.animateTo(view.pixels2Coord(p.x, p.y - 20, null));
		app.later(500);
		// Drawing again after the move updates the paint points before the trackball move reads
		// the centre.
		app.draw(map);
		app.trackball(map, android.view.MotionEvent.ACTION_MOVE);
		// A trackball move selects the marker at the centre of the map.
		assertSame(other, overlay.getCurrentMarker());
	}
}
