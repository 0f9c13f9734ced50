/*
 * Checks that GUI settings written through AndroidGuiStorageHandler and GPSControl land in the
 * PushPlugin_preferences shared preferences, and that a backend started afterwards with a
 * GuiServiceConfiguration uses the stored fake position. The process start is settled before
 * anything is written, so its own startup cannot race the writes. At the end the service is
 * stopped by the GUI configuration's name.
 */
package com.valtevo.me.client_modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtevo.me.client_modules.android.gui_client.GuiServiceConfiguration;
import com.valtevo.me.client_modules.android.gui_client.settings.GPSControl;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.android.tools.AndroidGuiStorageHandler;
import com.valtevo.trax.shared.shape.Coord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** the GUI's settings are kept on the device and the backend starts with them. */
@RunWith(RobolectricTestRunner.class)
public class GuiSettingsTest {

	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.stopServers();
	}

	@Test
	public void aStoredFakePositionAndGpsProfileAreKeptAndUsed() throws Exception {
		host.startServers();
		// Waits until the process start's own background work has finished, before the test writes
		// any settings.
		AppRun.settleProcessStart(host);
		Context app = RuntimeEnvironment.getApplication();
		AndroidGuiStorageHandler settings = AndroidGuiStorageHandler.init(app);
		settings.setUseFakePosition(true);
		settings.setFakePosition(new Coord(48.25, 11.5, 0));
		GPSControl.instance().setCurrentProfile(app, (byte) 3);
		settings.setEulaAccepted(true);

		SharedPreferences prefs = app.getSharedPreferences("PushPlugin_preferences", Context.MODE_PRIVATE);
		// The profile is stored as an int under GPS_CONTROL; the -1 default makes a missing key
		// fail instead of matching.
		assertEquals(3, prefs.getInt("GPS_CONTROL", -1));
		assertTrue(prefs.getBoolean("use_fake_position", false));
		assertTrue(settings.getEulaAccepted());

		ValtevoService.startService(app, new GuiServiceConfiguration());
		// The backend must be up before the controller's status and position are read.
		AppRun.awaitBackend(host);
		assertTrue(AppRun.ppc().getCurrentStatus().isManuallyPositioning());
		// The stored coordinates come back unchanged within 1e-6, proving the backend read them
		// rather than a real fix.
		assertEquals(48.25, AppRun.ppc().getLatestPosition().getLat(), 1e-6);
		assertEquals(11.5, AppRun.ppc().getLatestPosition().getLon(), 1e-6);
		ValtevoService.stopService(false, GuiServiceConfiguration.NAME);
	}
}
