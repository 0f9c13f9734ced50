package com.valtevo.me.client_modules.android.gui_client.map_screen;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.ScreensApp;
import com.valtevo.me.client_modules.android.gui_client.map_screen_impl.MapScreen;
import com.valtevo.trax.client.android.LBSManager;
import com.valtevo.trax.shared.shape.Coord;

import java.io.File;
import java.time.Duration;

/**
 * The running app for the map screen's tests (see ScreensApp: the stand-ins, the app from its
 * launcher, the device at Marienplatz with the City News events), and the map screen's parts.
 */
public class MapApp extends ScreensApp {

	/** Closes the app as ScreensApp does, and the map SDK's context with it. */
	@Override
	public void stop() {
		super.stop();
		if (LBSManager.getNBIContext() != null) {
			LBSManager.instance().destroy();
		}
	}

	/** Lets the main thread's clock go on, so that what the screen posted for later runs. */
	public void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		host.pass(100);
	}

	/** The map screen as it opens: up to resumed, with its first zoom done. */
	public MapScreen openMap(android.app.Activity from) throws ClassNotFoundException {
		MapScreen map = follow(from);
		later(1000);
		return map;
	}

	public static BasicMapScreen screen(MapScreen map) {
		try {
			java.lang.reflect.Field f = MapScreen.class.getDeclaredField("basicScreen");
			f.setAccessible(true);
			return (BasicMapScreen) f.get(map);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static Point pixelOf(MapScreen map, Coord c) {
		return screen(map).getMapView().coord2Pixels(c, null);
	}

	/** A finger taps the map at (x, y); the next tap comes later than a double tap's second. */
	public void tapMap(MapScreen map, int x, int y) {
		tap(screen(map).getMapView().getView(), x, y);
		later(500);
	}

	public File save(MapScreen map, String name) throws Exception {
		return AppHost.saveScreen(map, new File("target/" + name));
	}
}
