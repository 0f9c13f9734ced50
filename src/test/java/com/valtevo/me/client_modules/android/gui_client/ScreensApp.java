package com.valtevo.me.client_modules.android.gui_client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.OverviewScreen;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.social.ISocialController;
import com.valtevo.me.client_modules.shared.social.SocialEngine;
import com.valtevo.me.shared.facebook.FacebookConstants;
import com.valtevo.me.client_modules.android.widgets.AViewContainerRow;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.trax.shared.shape.Coord;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The running app for the event screens' tests: the stand-in servers, the app started from its
 * launcher, and the City News channel (feed 101) once its events near the stand-in's position are
 * in. Screens are opened with the intents the app itself starts.
 */
public class ScreensApp {

	/** where the device is: Marienplatz, Munich */
	public static final double LATITUDE = 48.1374, LONGITUDE = 11.5755;

	public final AppHost host = new AppHost();
	/**
	 * The launcher screen's controller; null until start() has run, and also kept in opened.
	 */
	public ActivityController<OverviewScreen> deck;
	/**
	 * Every controller built here, oldest first; stop() walks it backwards and rotate() searches
	 * it by activity.
	 */
	private final ArrayList<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	/**
	 * Starts the servers before the activity, so the first screen already has a backend, and
	 * returns only once the channel's events are in.
	 */
	public void start() throws Exception {
		host.startServers();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.valtevo.me.client_modules.android_sl", OverviewScreen.class.getName());
		deck = Robolectric.buildActivity(OverviewScreen.class, launcher).setup();
		opened.add(deck);
		// Each check sends a fresh fix, so a location listener the app registers late still gets
		// one; the wait ends once the channel exists and holds both 1004 and 1005.
		host.await("the City News events", new AppHost.Condition() {
			public boolean holds() {
				// the device's GPS, at Marienplatz
				gpsFix(LATITUDE, LONGITUDE);
				IService news = news();
				return news != null && news.getEvent("1004") != null && news.getEvent("1005") != null;
			}
		});
	}

	/**
	 * Closes the screens (newest first) and stops the backend with all its clients, as a reset of
	 * the app does, so that the next test starts the app anew.
	 */
	public void stop() {
		// The list is never cleared, so one ScreensApp serves one test; JUnit builds a new test
		// instance, and with it a new ScreensApp, for each test.
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// finished by the app itself
			}
		}
		// as the app's turning off does; the engine outlives the test's app (one process for
		// all tests), so its listener goes with it
		Notificator notificator = Notificator.instance();
		// When Notificator.instance() gives null there is nothing to unhook, and only the host
		// reset follows.
		if (notificator != null) {
			// Both listeners are removed before shutDown, so no event or plugin status reaches the
			// notificator after it has shut down.
			PushPluginController.instance().removeEventListener(notificator);
			PushPluginController.instance().removePluginStatusListener(notificator);
			notificator.shutDown();
		}
		// The reset comes last, after every screen and the notificator are gone.
		host.resetApp();
	}

	/** Starts the activity with the intent, as Android would, up to resumed. */
	public <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() drives create, start, post-create, resume and visible; the controller is kept so
		// stop() and rotate() reach it, and pass(100) lets work the screen posted while starting
		// run.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		host.pass(100);
		return c.get();
	}

	/** added to the fixes' times: the app asks for a GPS fix a minute at most */
	private long minutesLater = 0;

	/** The device's GPS tells where it is. */
	public void gpsFix(double lat, double lon) {
		// Accuracy is 10 m; wall time and elapsed time both carry the offset, the elapsed one
		// turned from milliseconds to nanoseconds: after one moveTo the offset is 61000 ms, so the
		// elapsed nanos are 61,000,000,000 ahead.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis() + minutesLater);
		fix.setElapsedRealtimeNanos((SystemClock.elapsedRealtime() + minutesLater) * 1000000L);
		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		// The shadow hands the fix to the location manager's listeners as a GPS update.
		gps.simulateLocation(fix);
	}

	/** The device moves there, and the app knows it. */
	public void moveTo(final double lat, final double lon) {
		// 61 s more for each move, past the minute, so the fix looks newer than the last one the
		// app took; two moves give an offset of 122000 ms.
		minutesLater += 61000;
		host.await("the position", new AppHost.Condition() {
			public boolean holds() {
				gpsFix(lat, lon);
				Coord now = PushPluginController.instance().getLatestRealPosition();
				// 0.0001 degrees is about 11 m of latitude, so the app must report the new spot,
				// not the old one; from the start point, moveTo(48.165, 11.5755) is 0.0276 degrees
				// north, about 3.07 km.
				return now != null && Math.abs(now.getLat() - lat) < 0.0001 && Math.abs(now.getLon() - lon) < 0.0001;
			}
		});
		// Extra time for the screens to react to the new position.
		host.pass(200);
	}

	/** The Android view a list row shows. */
	public static View viewOf(IDynamicListRow row) {
		try {
			// The row's view lives in AViewContainerRow's private field view; any reflection
			// failure, or a row not of that class, fails the test as an AssertionError.
			java.lang.reflect.Field f = AViewContainerRow.class.getDeclaredField("view");
			f.setAccessible(true);
			return (View) f.get(row);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Signs in to Facebook as the login dialog does, with a token from the sign-in page. */
	public void facebookLogin() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(FacebookConstants.GRAPH_URL
				+ "/oauth/authorize?client_id=501234567890123&redirect_uri=http://localhost/done").openConnection();
		// Redirects are not followed, so the response's Location header, which carries the token,
		// can be read.
		c.setInstanceFollowRedirects(false);
		String to = c.getHeaderField("Location");
		// 13 is the length of access_token=; the token runs to the next '&', so the header must
		// hold another parameter after it.
		String token = to.substring(to.indexOf("access_token=") + 13, to.indexOf('&', to.indexOf("access_token=")));
		final ISocialController sc = PushPluginController.instance().getSocialController();
		// Handing the token to the social controller is what the login dialog does; the wait lasts
		// until its Facebook state reads 2, and queued social jobs finish before the test goes on.
		sc.setAccessToken(token);
		host.await("Facebook state 2", new AppHost.Condition() {
			public boolean holds() {
				return sc.getStatus().getFacebookState() == 2;
			}
		});
		SocialEngine.awaitQueuedJobs(host, (PushPluginController) PushPluginController.instance());
	}

	/** What another phone asks the wall server directly, e.g. wall("comment", "un=bea&id=1004&msg=Hi"). */
	public String wall(String endpoint, String query) throws Exception {
		// The query goes in as given, so it must already be URL-encoded, with '+' for a space; the
		// body is read whole as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL(host.standIn.base() + "/ug/" + endpoint + "?" + query).openConnection();
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** The City News channel, or null. */
	public IService news() {
		IService[] all = PushPluginController.instance().getServicesCopy();
		// A null services array ends the loop at once and gives null; every entry is cast to
		// Service, and the first with feed ID 101 wins.
		for (int i = 0; all != null && i < all.length; i++) {
			if (((Service) all[i]).getFeedID() == 101) {
				return all[i];
			}
		}
		return null;
	}

	/**
	 * Call only after start(): news() is null before the channel is in, and this dereferences it.
	 */
	public IPushEvent event(String id) {
		return news().getEvent(id);
	}

	/**
	 * Lays the screen out and draws it twice, 400 ms apart, so that rows that unfold are open.
	 */
	public void settle(Activity screen) {
		// pass comes before each draw so work posted by the last layout or draw has run; the
		// bitmap is at least 1 by 1 px, since Bitmap.createBitmap refuses a zero size while the
		// decor view is not laid out.
		for (int i = 0; i < 2; i++) {
			host.pass(400);
			View decor = screen.getWindow().getDecorView();
			decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
					Bitmap.Config.ARGB_8888)));
		}
		host.pass(100);
	}

	/** A finger taps the view at (x, y) of the view. */
	public void tap(View view, float x, float y) {
		// Down and up share the coordinates, relative to the view, with up 50 ms after down.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		host.pass(100);
	}

	/** The intent of the activity the screen started last (and takes it), or null. */
	public Intent started(Activity from) {
		// The pause lets a start posted by the last action be recorded; getNextStartedActivity
		// removes the intent it returns, so a later follow() on the same screen no longer sees it.
		host.pass(50);
		return shadowOf(from).getNextStartedActivity();
	}

	/** The device turns: the screen is made anew, as Android does on a configuration change. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T rotate(T screen) {
		// The screen is found by identity; recreate() makes a new activity, so the caller must use
		// the returned one from then on, and a screen not opened through this ScreensApp gives an
		// AssertionError.
		for (ActivityController<? extends Activity> c : opened) {
			if (c.get() == screen) {
				T ret = (T) c.recreate().get();
				settle(ret);
				return ret;
			}
		}
		throw new AssertionError("not opened here");
	}

	/**
	 * Starts the activity the given one started last, as Android would, up to resumed.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		// Takes the intent, so started() cannot read it again; the intent must name its component,
		// since the class is loaded from it.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return open((Class<T>) Class.forName(next.getComponent().getClassName()), next);
	}
}
