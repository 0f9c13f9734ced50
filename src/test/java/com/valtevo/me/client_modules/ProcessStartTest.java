/*
 * Follows a process start with no activity. The application registers itself as the app context,
 * the widget control service comes up and brings the backend up, and then, with no widgets, both
 * stop again. The second half imitates the system restarting the sticky widget service with a null
 * intent and expects the same up-and-down cycle, ending with the service stopping itself.
 */
package com.valtevo.me.client_modules;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;

import com.valtevo.me.client_modules.android.ValtevoApplication;
import com.valtevo.me.client_modules.android.gui_client.widget.WidgetControlService;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.shared.InfoCollector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** the process start. */
@RunWith(RobolectricTestRunner.class)
public class ProcessStartTest {

	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.stopServers();
	}

	@Test
	public void theWidgetServiceBringsTheBackendUpAndWithoutWidgetsDown() throws Exception {
		host.startServers();
		// The application object Robolectric created must be the very one ValtevoApplication hands
		// out.
		assertSame(RuntimeEnvironment.getApplication(), ValtevoApplication.getAppContext());
		host.await("the widget control service", new AppHost.Condition() {
			public boolean holds() {
				return WidgetControlService.getActiveInstance() != null;
			}
		});
		host.await("the backend to start and stop again", new AppHost.Condition() {
			public boolean holds() {
				// A CORE_START_TIME above 0 proves the backend did start, so a null active
				// instance here means it stopped again rather than never began.
				return InfoCollector.CORE_START_TIME > 0 && ValtevoService.getActiveInstance() == null
						&& host.runningService(WidgetControlService.class) == null;
			}
		});
		assertTrue(host.runningService(ValtevoService.class) == null);

		// killed with the process, the sticky service is started again by the system with no intent
		final Service restarted = Robolectric.buildService(WidgetControlService.class).create().get();
		// A null intent is how the system redelivers a sticky service, so the service must handle
		// that path and still run its full cycle.
		restarted.onStartCommand(null, 0, 1);
		host.await("the restarted service to bring the backend up and down again", new AppHost.Condition() {
			public boolean holds() {
				// isStoppedBySelf is true only if the restarted service called stopSelf itself.
				return shadowOf(restarted).isStoppedBySelf() && ValtevoService.getActiveInstance() == null;
			}
		});
	}
}
