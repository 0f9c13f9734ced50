/*
 * Starts the backend for two named clients, the GUI configuration and a widget configuration named
 * "widget". It checks that the backend sleeps only as deep as the remaining clients allow and
 * stops with the last one. stopService returns whether the backend itself stopped: false while the
 * widget remains, true once the widget leaves too.
 */
package com.valtevo.me.client_modules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valtevo.me.client_modules.android.gui_client.GuiServiceConfiguration;
import com.valtevo.me.client_modules.android.gui_client.widget.WidgetServiceConfig;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.shared.DefaultOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** one backend service shared by named clients. */
@RunWith(RobolectricTestRunner.class)
public class ServiceLifecycleTest {

	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.stopServers();
	}

	@Test
	public void clientsShareTheBackendWhichSleepsAsDeepAsAllAllowAndStopsWithTheLast() throws Exception {
		host.startServers();
		AppRun.settleProcessStart(host);
		Context context = RuntimeEnvironment.getApplication();
		ValtevoService.startService(context, new GuiServiceConfiguration());
		AppRun.awaitBackend(host);
		// Short delays so that standby comes within the await once the GUI leaves.
		DefaultOptions.SLEEP_MODE_DELAYS = new int[] { 10, 50, 50 };
		ValtevoService.startService(context, new WidgetServiceConfig("widget"));
		// Lets the widget client's start settle before the state is read.
		host.pass(300);
		// The GUI in the foreground keeps it awake and asks for GPS (profile 1 by default).
		assertFalse(AppRun.ppc().getCurrentStatus().isInSleepMode());
		host.await("the GPS in use", new AppHost.Condition() {
			public boolean holds() {
				return usesGps();
			}
		});

		assertFalse(ValtevoService.stopService(false, GuiServiceConfiguration.NAME));
		host.await("standby with the widget alone", new AppHost.Condition() {
			public boolean holds() {
				// Standby but not hibernation: the widget alone allows light sleep, not the
				// deepest state.
				return AppRun.ppc().getCurrentStatus().isInSleepMode() && !AppRun.ppc().getCurrentStatus().isHibernating();
			}
		});
		// Read once, without waiting: standby has already been reached, so GPS must already be
		// off.
		assertFalse(usesGps());

		assertTrue(ValtevoService.stopService(false, "widget"));
		host.await("the backend to stop", new AppHost.Condition() {
			public boolean holds() {
				return ValtevoService.getActiveInstance() == null && host.runningService(ValtevoService.class) == null;
			}
		});
		assertTrue(AppRun.ppc().isShutDownRequested());
	}

	/**
	 * True as soon as any positioning priority is 0; an empty array gives false.
	 */
	private static boolean usesGps() {
		byte[] priorities = AppRun.ppc().getTraXClient().getPositioningControl().getPriorities();
		for (byte p : priorities) {
			if (p == 0) {
				return true;
			}
		}
		return false;
	}
}
