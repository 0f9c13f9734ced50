package com.valtevo.me.client_modules.android.social_location.ils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.MapApp;
import com.valtevo.me.client_modules.android.gui_client.map_screen_impl.MapScreen;
import com.valtevo.me.client_modules.android.social_location.ils.main_screen.IlsMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The location picker as another app uses it: started for a result with the picker's action, the
 * user chooses on the map, the picker answers with the chosen location.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IlsPickerTest {

	/** the action another app starts the picker with (the manifest's) */
	public static final String PICK_ACTION = "com.valtevo.me.client_modules.android.social_location.ils.PICK_LOCATION";

	private final MapApp app = new MapApp();
	private ActivityController<IlsMain> picker;

	@After
	public void stop() {
		if (picker != null) {
			picker.pause().stop().destroy();
		}
		app.stop();
	}

	/** Another app starts the picker for a result, with the picker's action. */
	static ActivityController<IlsMain> startPicker(MapApp app) {
		Intent pick = new Intent(PICK_ACTION);
		ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pick, 0);
		assertEquals(IlsMain.class.getName(), found.activityInfo.name);
		ActivityController<IlsMain> c = Robolectric.buildActivity(IlsMain.class,
				pick.setClassName(found.activityInfo.packageName, found.activityInfo.name)).setup();
		app.host.pass(200);
		return c;
	}

	/** The user taps the picker's choice; the screen it opens comes up over the picker. */
	static <T extends Activity> T choose(MapApp app, ActivityController<IlsMain> picker, String label) throws Exception {
		picker.get().findViewById(ResourceTranslator.getWidgetId(label)).performClick();
		picker.pause().stop();
		T screen = app.follow(picker.get());
		app.later(1000);
		return screen;
	}

	static void tap(MapApp app, Activity screen, String button) {
		screen.findViewById(ResourceTranslator.getWidgetId(button)).performClick();
		app.host.pass(100);
	}

	/** The screen over the picker closes; the picker comes back and answers. */
	static Intent answer(MapApp app, final Activity closing, ActivityController<IlsMain> picker, int resultCode) {
		app.host.await("the screen to close", new AppHost.Condition() {
			public boolean holds() {
				return closing.isFinishing();
			}
		});
		picker.restart().resume();
		app.host.pass(100);
		assertTrue(picker.get().isFinishing());
		assertEquals(resultCode, shadowOf(picker.get()).getResultCode());
		return shadowOf(picker.get()).getResultIntent();
	}

	/**
	 * MAP-15: the picker answers with the user's position (coordinates, its address and a short
	 * URL that leads to the position's map link) when the user attaches it, and with a cancel
	 * result when he cancels or leaves.
	 */
	@Test
	public void answersTheChosenLocationOrACancel() throws Exception {
		app.start();
		picker = startPicker(app);
		MapScreen map = choose(app, picker, "lbl_current_location");
		tap(app, map, "ils_attach");
		Intent result = answer(app, map, picker, Activity.RESULT_OK);
		assertTrue(result.getBooleanExtra(IlsUtilities.SEE_MY_LOC_RESP, false));
		assertEquals(MapApp.LATITUDE, result.getDoubleExtra(IlsUtilities.SEE_MY_LOC_LAT, 0), 1e-6);
		assertEquals(MapApp.LONGITUDE, result.getDoubleExtra(IlsUtilities.SEE_MY_LOC_LNG, 0), 1e-6);
		assertEquals(0, result.getByteExtra(IlsUtilities.SEE_MY_LOC_CATEGORY, (byte) -1));
		assertEquals("Marienplatz 1, München", result.getStringExtra(IlsUtilities.SEE_MY_LOC_ADDRESS));
		assertEquals("80331", result.getStringExtra(IlsUtilities.SEE_MY_LOC_POSTAL_CODE));
		String shortUrl = result.getStringExtra(IlsUtilities.SEE_MY_LOC_BITLY);
		HttpURLConnection c = (HttpURLConnection) new URL(shortUrl).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		assertEquals(result.getStringExtra(IlsUtilities.SEE_MY_LOC_URI), c.getHeaderField("Location"));
		assertTrue(result.getStringExtra(IlsUtilities.SEE_MY_LOC_URI).contains("48.1374,+11.5755"));
		picker.pause().stop().destroy();

		// cancelled on the map
		picker = startPicker(app);
		map = choose(app, picker, "lbl_current_location");
		tap(app, map, "ils_cancel");
		result = answer(app, map, picker, Activity.RESULT_CANCELED);
		assertTrue(result.getBooleanExtra("ilsCancel", false));
		picker.pause().stop().destroy();

		// left without a choice (Back)
		picker = startPicker(app);
		picker.get().onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker.get()).getResultCode());
		assertFalse(shadowOf(picker.get()).getResultIntent().getBooleanExtra(IlsUtilities.SEE_MY_LOC_RESP, true));
		assertNotNull(map);
	}
}
