/*
 * Runs one deck through three rounds, each starting from the awake state the previous one left.
 * Pausing plus a screen-off broadcast must bring standby without GPS, and screen-on plus resume
 * must wake it again. With services still on alert, hibernation closes every screen but the deck
 * and keeps the backend. With every service set to state 0, the next hibernation finishes the deck
 * and stops the backend. DefaultOptions.SLEEP_MODE_DELAYS is shortened so that each state comes
 * within the waits, and usesGps reads GPS use from the positioning priorities.
 */
package com.valtevo.me.client_modules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valtevo.me.client_modules.android.gui_client.GuiServiceConfiguration;
import com.valtevo.me.client_modules.android.gui_client.InfoScreen;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.OverviewScreen;
import com.valtevo.me.client_modules.android.service.ScreenOnOffReceiver;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * the screen's state and the app's place in the foreground steer the backend. In
 * hibernation the app goes back to its deck, and stops when no service needs the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenAndForegroundTest {

	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.stopServers();
	}

	@Test
	public void leavingTheForegroundAndTheScreenGoingOffPutTheBackendToSleep() throws Exception {
		host.startServers();
		AppRun.eulaAccepted();
		final ActivityController<OverviewScreen> deck = AppRun.launchDeck(host);
		// Short first delays make standby come quickly, while the large third entry keeps
		// hibernation away in the first two rounds; it is lowered later.
		DefaultOptions.SLEEP_MODE_DELAYS = new int[] { 10, 50, 60000 };
		assertTrue(GuiServiceConfiguration.foreground);
		host.await("GPS in the foreground", usesGps(true));

		// Pausing the deck clears the foreground flag, and the broadcast reaches
		// ScreenOnOffReceiver.
		deck.pause();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Gives the receivers time to run before the flags are read directly.
		host.pass(50);
		assertFalse(GuiServiceConfiguration.foreground);
		assertFalse(ScreenOnOffReceiver.isScreenOn());
		host.await("standby without GPS", new AppHost.Condition() {
			public boolean holds() {
				return AppRun.ppc().getCurrentStatus().isInSleepMode() && usesGps(false).holds();
			}
		});

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		host.pass(50);
		deck.resume();
		assertTrue(ScreenOnOffReceiver.isScreenOn());
		host.await("awake with GPS again", new AppHost.Condition() {
			public boolean holds() {
				return !AppRun.ppc().getCurrentStatus().isInSleepMode() && usesGps(true).holds();
			}
		});

		// with services on alert, a hibernating backend keeps running; the app returns
		// to its deck.
		DefaultOptions.SLEEP_MODE_DELAYS[2] = 50;
		// An InfoScreen is opened and paused as well, so the hibernation has a screen to close
		// while the deck must stay.
		deck.pause();
		final ActivityController<InfoScreen> info = Robolectric.buildActivity(InfoScreen.class).setup();
		info.pause();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		host.await("hibernation", new AppHost.Condition() {
			public boolean holds() {
				return AppRun.ppc().getCurrentStatus().isHibernating();
			}
		});
		host.await("the deck alone", new AppHost.Condition() {
			public boolean holds() {
				return info.get().isFinishing();
			}
		});
		assertFalse(deck.get().isFinishing());
		// Services are still on alert here, so the backend must not recommend shutting down.
		assertFalse(AppRun.ppc().getCurrentStatus().isShutDownRecommended());

		// With every service switched off, the next hibernation ends the app and its backend.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		deck.resume();
		host.await("awake", new AppHost.Condition() {
			public boolean holds() {
				return !AppRun.ppc().getCurrentStatus().isInSleepMode();
			}
		});
		// This must happen while awake and before the pause; the cast is needed because
		// setServiceState takes the concrete Service type.
		for (IService service : AppRun.ppc().getServicesCopy()) {
			AppRun.ppc().setServiceState((Service) service, (byte) 0, true);
		}
		deck.pause();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		host.await("the app and its backend stopped", new AppHost.Condition() {
			public boolean holds() {
				return deck.get().isFinishing() && ValtevoService.getActiveInstance() == null;
			}
		});
	}

	/**
	 * The result says whether GPS use matches expected, so one helper can await either GPS on or
	 * GPS off.
	 */
	private static AppHost.Condition usesGps(final boolean expected) {
		return new AppHost.Condition() {
			public boolean holds() {
				boolean gps = false;
				for (byte p : AppRun.ppc().getTraXClient().getPositioningControl().getPriorities()) {
					// Priority 0 is what this helper counts as GPS; an empty priority array counts
					// as no GPS.
					gps |= p == 0;
				}
				return gps == expected;
			}
		};
	}
}
