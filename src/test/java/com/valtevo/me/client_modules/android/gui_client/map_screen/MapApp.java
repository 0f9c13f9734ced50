/*
 * Extends ScreensApp with what the map tests share: advancing the main looper's clock, opening the
 * map from a list or a channel, and working its menu, keys, trackball and taps. It also reaches
 * the inner BasicMapScreen by reflection. Nearly every action ends in later(...), so posted work
 * has run before the caller asserts. stop must run after each test, because it tears down the map
 * SDK's context besides the app.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.ScreensApp;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen_impl.MapScreen;
import com.valtevo.me.client_modules.android.gui_client.vlist_screen.ResultListScreen;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.trax.client.android.LBSManager;
import com.valtevo.trax.shared.shape.Coord;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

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
		// The app is closed first; the SDK context is destroyed only if one was created, as the
		// null check guards.
		super.stop();
		if (LBSManager.getNBIContext() != null) {
			LBSManager.instance().destroy();
		}
	}

	/** Lets the main thread's clock go on, so that what the screen posted for later runs. */
	public void later(long millis) {
		// The main looper is paused under Robolectric, so posted and delayed work runs only when
		// its clock is moved on like this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		host.pass(100);
	}

	/** The map screen as it opens: up to resumed, with its first zoom done. */
	public MapScreen openMap(android.app.Activity from) throws ClassNotFoundException {
		// follow takes the activity that `from` started; the 1000 ms let the first zoom finish
		// before the caller looks at the map.
		MapScreen map = follow(from);
		later(1000);
		return map;
	}

	/** The City News list, and the map from its map button. */
	public MapScreen openChannelMap() throws ClassNotFoundException {
		Intent list = new Intent();
		// The serviceId extra selects which channel the result list shows.
		list.putExtra("serviceId", news().getID());
		ResultListScreen channel = open(ResultListScreen.class, list);
		// Settled first, so the list is laid out and its map button can be clicked.
		settle(channel);
		channel.findViewById(ResourceTranslator.getWidgetId("vlist_to_mapview")).performClick();
		return openMap(channel);
	}

	/**
	 * The options menu as the screen builds it for the menu key; the item with the text of the
	 * string key is chosen. Fails if the item is not there or hidden.
	 */
	public void menu(MapScreen map, int stringKey) {
		// A fresh menu each call, built by both onCreateOptionsMenu and onPrepareOptionsMenu, so
		// items the screen hides or shows while preparing are counted as it sets them.
		RoboMenu menu = new RoboMenu(map);
		map.onCreateOptionsMenu(menu);
		map.onPrepareOptionsMenu(menu);
		String title = StringProvider.instance().getString((short) stringKey);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Only a visible item whose title equals the string of the key is clicked; the first
			// such item wins.
			if (title.equals(item.getTitle()) && item.isVisible()) {
				((RoboMenuItem) item).click();
				later(300);
				return;
			}
		}
		// No matching visible item fails the calling test.
		throw new AssertionError("no menu item " + title);
	}

	/** A key pressed and let go on the screen. */
	public void key(MapScreen map, int keyCode) {
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		later(300);
	}

	/** The trackball on the screen: rolled (ACTION_MOVE), or pressed and let go (ACTION_DOWN, ACTION_UP). */
	public void trackball(MapScreen map, int... actions) {
		for (int action : actions)
			map.dispatchTrackballEvent(android.view.MotionEvent.obtain(0, 0, action, 0, 1, 0));
		later(300);
	}

	public static BasicMapScreen screen(MapScreen map) {
		try {
			// basicScreen is private to MapScreen; any failure, a missing field or a wrong type,
			// becomes an AssertionError.
			java.lang.reflect.Field f = MapScreen.class.getDeclaredField("basicScreen");
			f.setAccessible(true);
			return (BasicMapScreen) f.get(map);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static Point pixelOf(MapScreen map, Coord c) {
		// Projects the coordinate onto the map view's pixels.
		return screen(map).getMapView().coord2Pixels(c, null);
	}

	/** The screen as the display shows it now. */
	public void draw(MapScreen map) {
		// Draws the whole window into a throwaway ARGB bitmap, which sets what views record while
		// painting, such as the markers' last paint points used for taps.
		android.view.View decor = map.getWindow().getDecorView();
		decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888)));
	}

	/**
	 * A finger taps the map at (x, y) of the screen drawn last; the next tap comes later than a
	 * double tap's second.
	 */
	public void tapMap(MapScreen map, int x, int y) {
		tap(screen(map).getMapView().getView(), x, y);
		// 500 ms pass after each tap so a following tap is not taken as the second of a double
		// tap.
		later(500);
	}

	public File save(MapScreen map, String name) throws Exception {
		// Screenshots go under target/, relative to the working directory.
		return AppHost.saveScreen(map, new File("target/" + name));
	}
}
