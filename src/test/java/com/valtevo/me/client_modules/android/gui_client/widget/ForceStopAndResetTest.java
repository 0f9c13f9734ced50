/*
 * Checks the reset on the diagnostics screen in two states. With the backend running for both the
 * GUI and the widget, the reset must stop it, request shutdown and wipe both stored settings and
 * internal files. With the backend already down, the reset must still wipe the files. Each wait
 * goes through the home's await, which polls a condition.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.AppRun;
import com.valtevo.me.client_modules.android.gui_client.GuiServiceConfiguration;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.shared.StorageAdapter;
import com.valtevo.trax.client.android.AndroidStorageHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * the diagnostics screen's reset stops the backend whatever clients use it and wipes
 * the stored data; with the backend down, it wipes the data alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceStopAndResetTest {

	private final WidgetHome home = new WidgetHome();
	/**
	 * The context is the home's own, so the services and storage calls below all act on one app.
	 */
	private final Context app = home.app;

	@After
	public void stop() {
		home.stop();
	}

	@Test
	public void resetStopsTheBackendForAllClientsAndWipesTheData() throws Exception {
		home.start();
		// The GUI starts the backend first and the test waits for it, so the widget then joins a
		// running backend as a second client.
		ValtevoService.startService(app, new GuiServiceConfiguration());
		AppRun.awaitBackend(home.host);
		ValtevoService.startService(app, new WidgetServiceConfig("widget"));
		// Waiting for the stored user name makes sure there is data for the reset to wipe.
		home.await("the user's account stored", new AppHost.Condition() {
			public boolean holds() {
				return AndroidStorageHandler.instance().read(StorageAdapter.STORAGE_KEY_USER_NAME) != null;
			}
		});
		AndroidStorageHandler.storeToInternal("widget_file", new byte[] { 1 }, app);

		ValtevoService.forceStopServiceAndReset(app);
		// Both must hold: no active instance and no service left running in the host.
		home.await("the backend to stop", new AppHost.Condition() {
			public boolean holds() {
				return ValtevoService.getActiveInstance() == null && home.host.runningService(ValtevoService.class) == null;
			}
		});
		assertTrue(AppRun.ppc().isShutDownRequested());
		assertNull(AndroidStorageHandler.instance().read(StorageAdapter.STORAGE_KEY_USER_NAME));
		assertNull(AndroidStorageHandler.readFromInternal("widget_file", app));
		// no client is left: the widget's leaving is the last one
		assertTrue(ValtevoService.stopService(false, "widget"));

		// The backend is down here, so this reset can only wipe the data; the file is written and
		// checked first so that the null afterwards proves the wipe.
		AndroidStorageHandler.storeToInternal("widget_file", new byte[] { 1 }, app);
		assertNotNull(AndroidStorageHandler.readFromInternal("widget_file", app));
		ValtevoService.forceStopServiceAndReset(app);
		assertNull(AndroidStorageHandler.readFromInternal("widget_file", app));
	}
}
