/*
 * Drives the settings screens of a running ScreensApp. The services screen is reached from the
 * deck's menu; there a tap steps a channel's mode, the slider sets the GPS profile and the
 * satellite icon jumps to the top profile. Each change is checked against the device's GPS
 * requests, the stored settings and the intents started. The diagnostics screen is opened by a key
 * press from the deck; its reset is checked by watching the main thread's Handler queue instead of
 * letting the process end. Robolectric shadows supply the LocationManager, the dialogs and the
 * started activities.
 */
package com.valtevo.me.client_modules.android.gui_client.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.ScreensApp;
import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.InfoScreen;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StorageAdapter;
import com.valtevo.trax.client.android.AndroidStorageHandler;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings screens as the user reaches them from the deck.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	private final ScreensApp app = new ScreensApp();

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * Same lookup as in the deck tests: the first menu item whose title equals the key's string,
	 * or an AssertionError naming that title.
	 */
	private static RoboMenuItem item(RoboMenu menu, short stringKey) {
		String title = StringProvider.instance().getString(stringKey);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle())) {
				return (RoboMenuItem) menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/**
	 * Sends one touch event at the given x and at half the view's height, with the down time equal
	 * to the event time.
	 */
	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
	}

	private View find(android.app.Activity screen, String id) {
		return screen.findViewById(ResourceTranslator.getWidgetId(id));
	}

	/** the interval of the device GPS updates the app asks for */
	private static long gpsInterval() {
		// Returns the interval of the last GPS request recorded by the shadow LocationManager, so
		// later requests override earlier ones. It returns -1 when no GPS request was made.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		long interval = -1;
		for (LocationRequest r : shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER)) {
			interval = r.getIntervalMillis();
		}
		return interval;
	}

	/**
	 * Services from the deck's menu; sliding the GPS profile explains each step and applies
	 * the profile to the device GPS and the stored settings; the satellite icon jumps to the highest
	 * profile and, with the device's GPS off, offers its location settings; help opens the help page.
	 */
	@Test
	public void servicesScreenSetsTheGpsProfile() throws Exception {
		app.start();
		RoboMenu menu = new RoboMenu(app.deck.get());
		app.deck.get().onCreateOptionsMenu(menu);
		item(menu, (short) 1).click();
		// app.started reads the intent that the menu click made the deck start, and the
		// SettingsScreen is built from it.
		ActivityController<SettingsScreen> screen = Robolectric.buildActivity(SettingsScreen.class,
				app.started(app.deck.get())).setup();
		SettingsScreen settings = screen.get();
		app.settle(settings);

		// a tap on City News in the list steps its mode, which the service takes when the screen leaves
		IService[] services = PushPluginController.instance().getServicesCopy();
		// Child services are shown as rows below their parent, so each one adds a row. For
		// example, [A with two children, B, City News] puts City News at row 1 + 2 + 1 = 4. The
		// loop compares by identity and needs app.news() to be in the array.
		int row = 0;
		while (services[row] != app.news()) {
			row += 1 + (services[row].getChildServices() == null ? 0 : services[row].getChildServices().length);
		}
		byte mode = app.news().getServiceState();
		ServiceModeView list = (ServiceModeView) ((ViewGroup) find(settings, "content_spacer")).getChildAt(0);
		// Rows are 48 dp high, so the tap goes to the middle of the row. Row 4, for example, is
		// tapped at 4.5 × 48 dp.
		app.tap(list, 10, GuiSettings.getDDP(48) * (row + 0.5f));
		// The new mode takes effect only when the screen leaves, so pause and resume are needed
		// before reading it.
		screen.pause().resume();
		// A tap lowers the mode by one and wraps from 0 to 4. For example, 2 becomes 1 and 0
		// becomes 4.
		assertEquals(mode == 0 ? 4 : mode - 1, app.news().getServiceState());

		Slider slider = (Slider) ((ViewGroup) find(settings, "services_position_bar_spacer")).getChildAt(0);
		View explanation = find(settings, "services_position_slider_explanator_row");
		// The slider has four positions, 0 to 3, one third of its width apart. A move to two
		// thirds selects profile 2.
		float step = slider.getWidth() / 3f;
		touch(slider, MotionEvent.ACTION_DOWN, 0);
		touch(slider, MotionEvent.ACTION_MOVE, 2 * step);
		// The explanation row shows only while the finger is down. It hides again on ACTION_UP.
		assertEquals(View.VISIBLE, explanation.getVisibility());
		assertEquals(StringProvider.instance().getString((short) 82),
				((TextView) find(settings, "services_position_slider_explanator")).getText().toString());
		touch(slider, MotionEvent.ACTION_UP, 2 * step);
		assertEquals(View.INVISIBLE, explanation.getVisibility());
		assertEquals(2, GPSControl.instance().getCurrentProfile(settings));
		// The GPS request is made asynchronously, so the test waits for the 15000 ms interval of
		// profile 2 to appear.
		app.host.await("GPS every 15 s", new AppHost.Condition() {
			public boolean holds() {
				return gpsInterval() == 15000;
			}
		});

		LocationManager lm = (LocationManager) settings.getSystemService(Context.LOCATION_SERVICE);
		// GPS is switched off before the satellite tap, so the tap also brings up the dialog that
		// offers the location settings.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		View satellite = find(settings, "services_position_icon_satellite");
		touch(satellite, MotionEvent.ACTION_DOWN, 1);
		touch(satellite, MotionEvent.ACTION_UP, 1);
		assertEquals(3, slider.getValue());
		// what the next start of the app reads
		assertEquals(3, new GPSControl().getCurrentProfile(settings));
		AlertDialog gpsOff = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(StringProvider.instance().getString((short) 77), shadowOf(gpsOff).getMessage().toString());
		// The dialog's positive button must start the system's location source settings.
		gpsOff.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.started(settings).getAction());

		menu = new RoboMenu(settings);
		settings.onCreateOptionsMenu(menu);
		item(menu, (short) 3).click();
		Intent help = app.started(settings);
		assertTrue(help.getComponent().getClassName().endsWith("ValtevoBrowser"));
		assertEquals(StringProvider.instance().getURL((byte) 2), help.getStringExtra("url"));
		// The screen is ended explicitly so that no live activity is left behind after the test.
		screen.pause().stop().destroy();
	}

	/**
	 * Shift+I on the deck opens the diagnostics screen with the running engine's system
	 * info; Reset stops the backend, clears the stored data and ends the process.
	 */
	@Test
	public void diagnosticsScreenShowsTheEngineAndResets() throws Exception {
		app.start();
		final PushPluginController ppc = (PushPluginController) PushPluginController.instance();
		// Shift with I, sent as ACTION_DOWN to the deck, is the key that opens the diagnostics
		// screen.
		app.deck.get().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I, 0, KeyEvent.META_SHIFT_ON));
		InfoScreen info = app.follow(app.deck.get());
		// the screen fills itself half a second after it shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		String text = ((TextView) find(info, "infoscreen_content")).getText().toString();
		assertTrue(text, text.contains("- userName: " + ppc.getUserName() + "\n"));
		assertTrue(text, text.contains("- lookup server: " + StringProvider.instance().getURL((byte) 16)));
		assertTrue(text, text.contains("lat:" + ScreensApp.LATITUDE));
		AndroidStorageHandler storage = AndroidStorageHandler.instance();
		// The user name is still stored at this point, so its absence later shows that the reset
		// cleared it.
		assertNotNull(storage.read(StorageAdapter.STORAGE_KEY_USER_NAME));

		// the screen's own thread shuts down, then hands the process's end to the main thread
		Field f = Activity.class.getDeclaredField("mHandler");
		f.setAccessible(true);
		Handler main = (Handler) f.get(info);
		Method pending = Handler.class.getDeclaredMethod("hasMessagesOrCallbacks");
		assertFalse((Boolean) pending.invoke(main));
		RoboMenu menu = new RoboMenu(info);
		info.onCreateOptionsMenu(menu);
		item(menu, (short) 160).click();
		// Polls every 10 ms for up to 30 s. The main looper is not run here, so whatever Reset
		// posted stays queued and can be seen.
		long end = System.currentTimeMillis() + 30000;
		while (!(Boolean) pending.invoke(main)) {
			assertTrue("timed out waiting for the exit", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		// System.exit(-99) would end the test run here
		main.removeCallbacksAndMessages(null);
		// After Reset the service has no active instance and the stored user name is gone.
		assertNull(ValtevoService.getActiveInstance());
		assertNull(storage.read(StorageAdapter.STORAGE_KEY_USER_NAME));
	}
}
