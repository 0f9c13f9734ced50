/*
 * Launches the main deck against the local servers and works it by touch on its flip view. start
 * must come first: it sets controller, deck and flipView and waits until the user's channels and
 * tagged services exist. The touch helpers send events straight to the flip view and run the
 * paused main looper themselves. cell computes cell centres from the view's size, and
 * channelsByCell taps every cell and reads what each one started. stop destroys the activity and
 * resets the app so the next test starts clean.
 */
package com.valtevo.me.client_modules.android.gui_client.overview_screen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.AppRun;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.channel_page.ButtonPageManager;
import com.valtevo.me.client_modules.android.widgets.FlipView;
import com.valtevo.me.client_modules.android_sl.R;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import com.valtevo.me.shared.facebook.FacebookConstants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the main deck on the stand-ins as the launcher does, and works it by touch.
 */
public class DeckHost {

	public final AppHost host = new AppHost();
	public ActivityController<OverviewScreen> controller;
	public OverviewScreen deck;
	public FlipView flipView;

	public OverviewScreen start() throws Exception {
		// The servers run before the deck launches, since the launch at once asks them for the
		// user's channels.
		host.startServers();
		controller = AppRun.launchDeck(host);
		deck = controller.get();
		// The flip view is the first child of the content spacer.
		flipView = (FlipView) ((ViewGroup) deck.findViewById(R.id.content_spacer)).getChildAt(0);
		// The user's channels: the store's default subscriptions, the wall and the favorites.
		await("the user's channels", new AppHost.Condition() {
			public boolean holds() {
				PushPluginController ppc = (PushPluginController) PushPluginController.instance();
				return service("City News") != null && service("Traffic") != null
				    && ppc.getServicesWithTag("wall").length > 0 && ppc.getServicesWithTag("favs").length > 0;
			}
		});
		idle();
		return deck;
	}

	/** Puts the user (by hand, as the map's position pick does) at Marienplatz, Munich. */
	public void goToMunich() {
		moveTo(48.137, 11.575);
	}

	/**
	 * Moves the user by hand; the session reports the position and takes what the server has for
	 * it.
	 */
	public void moveTo(double lat, double lon) {
		PushPluginController ppc = (PushPluginController) PushPluginController.instance();
		// Manual positioning is switched on before the position is set by hand.
		ppc.toggleManualPositioning(true);
		ppc.getTraXClient().getPositioningControl().setManualWGS84Position(lat, lon, 0);
	}

	public static IService service(String name) {
		// Searches a copy of the services by exact name; the first match wins and none gives null.
		for (IService s : PushPluginController.instance().getServicesCopy()) {
			if (name.equals(s.getName())) {
				return s;
			}
		}
		return null;
	}

	/** Waits until the service exists and has at least the given number of events. */
	public IService awaitEvents(final String name, final int events) {
		await(name + " with " + events + " events", new AppHost.Condition() {
			public boolean holds() {
				// Passes once the service exists with at least that many events; zero only needs
				// the service.
				return service(name) != null && service(name).getEvents().length >= events;
			}
		});
		idle();
		return service(name);
	}

	/** Signs in to Facebook as the login dialog does, with a token from the sign-in page. */
	public void facebookLogin() throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(FacebookConstants.GRAPH_URL
		    + "/oauth/authorize?client_id=501234567890123&redirect_uri=http://localhost/done").openConnection();
		// Redirects are not followed, so the sign-in page's Location header can be read directly.
		c.setInstanceFollowRedirects(false);
		String to = c.getHeaderField("Location");
		// 13 is the length of "access_token="; e.g. "...access_token=abc&x=1" gives "abc". A '&'
		// after the token is required, because -1 from indexOf would make substring throw.
		int token = to.indexOf("access_token=") + 13;
		PushPluginController.instance().getSocialController().setAccessToken(to.substring(token, to.indexOf('&', token)));
		// Waits until the social controller reports state 2.
		await("Facebook logged in", new AppHost.Condition() {
			public boolean holds() {
				return PushPluginController.instance().getSocialController().getStatus().getFacebookState() == 2;
			}
		});
	}

	/**
	 * Leaves the deck and resets the app with its backend, so that the next test starts it anew.
	 */
	public void stop() {
		// The controller is null if start never ran, and only the reset is done then.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		host.resetApp();
	}

	public void await(String what, AppHost.Condition condition) {
		// Up to 60 seconds; on timeout the test fails with what it waited for.
		assertTrue("waited for " + what, host.waitFor(condition, 60000));
	}

	public void idle() {
		// Runs everything due on the main looper now, without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void touch(int action, PointF p) {
		// Down time and event time are both now; the event is recycled once the flip view has had
		// it.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, p.x, p.y, 0);
		flipView.dispatchTouchEvent(event);
		event.recycle();
	}

	public void tap(PointF p) {
		touch(MotionEvent.ACTION_DOWN, p);
		touch(MotionEvent.ACTION_UP, p);
		idle();
	}

	/** Holds the finger down until the long press picks the button up. */
	public void longPress(PointF p) {
		touch(MotionEvent.ACTION_DOWN, p);
		// Moving the looper clock 700 ms lets the long-press callback posted by the down event
		// fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
	}

	/**
	 * @return the centre of a cell of the channel grid on the centred page, in the flip view.
	 */
	public PointF cell(int index) {
		// The page is anchored at the bottom: its top is the view's height minus the page's
		// height.
		int pageTop = flipView.getHeight() - flipView.getMyHeight(null);
		// An 8 dp margin in pixels on every side of the grid.
		float margin = 8 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		float cellWidth = (flipView.getWidth() - 2 * margin) / ButtonPageManager.COLUMNS;
		float cellHeight = (flipView.getMyHeight(null) - 2 * margin) / ButtonPageManager.ROWS;
		// Cells go row by row; e.g. with 3 columns, 480 px width and density 1.5, the margin is 12
		// and a cell 152 wide, so cell 4 sits in column 1 at x = 12 + 1.5 × 152 = 240.
		return new PointF(margin + (index % ButtonPageManager.COLUMNS + 0.5f) * cellWidth, pageTop + margin
		    + (index / ButtonPageManager.COLUMNS + 0.5f) * cellHeight);
	}

	/**
	 * @return the screens opened since the last call.
	 */
	public ArrayList<Intent> opened() {
		ArrayList<Intent> intents = new ArrayList<Intent>();
		Intent next;
		// Drains the activity's queue of started intents, so each call returns only the ones since
		// the last.
		while ((next = shadowOf(deck).getNextStartedActivity()) != null) {
			intents.add(next);
		}
		return intents;
	}

	/**
	 * Taps each cell of the centred channel page.
	 * 
	 * @return per cell, the ID of the channel it opens, -1 for "+", or null for an empty cell.
	 */
	public ArrayList<Long> channelsByCell() {
		// Emptied first so an earlier start is not counted as cell 0's.
		opened();
		ArrayList<Long> cells = new ArrayList<Long>();
		for (int i = 0; i < ButtonPageManager.BUTTONS_PER_PAGE; i++) {
			tap(cell(i));
			ArrayList<Intent> intents = opened();
			// Only the first intent a tap started is used.
			Intent intent = intents.isEmpty() ? null : intents.get(0);
			if (intent == null) {
				cells.add(null);
			} else if (intent.getComponent().getClassName().endsWith("ShopMain")) {
				cells.add(-1L);
			} else if (intent.hasExtra("bundle_parent")) {
				cells.add(intent.getLongExtra("bundle_parent", 0));
			} else {
				cells.add(intent.getLongExtra("serviceId", 0));
			}
		}
		return cells;
	}
}
