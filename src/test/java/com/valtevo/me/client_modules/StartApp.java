/*
 * Starts the app as the launcher would, for a person to look at rather than to check behaviour.
 * The host's servers come first, then the deck activity with a launcher intent is run to resumed,
 * and its services follow. The test waits up to 20000 for ValtevoService to run, pauses 3000 more,
 * then saves a screenshot and prints its path. NATIVE graphics mode makes the saved picture hold
 * real pixels.
 */
package com.valtevo.me.client_modules;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valtevo.me.client_modules.android.gui_client.overview_screen.OverviewScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start: the stand-in servers, then the app as Android starts it (the manifest's
 * application, then the launcher screen up to resumed, with the services it starts), and a picture
 * of the screen in target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private final AppHost host = new AppHost();

	@After
	public void stop() {
		host.stopServers();
	}

	@Test
	public void startTheApp() throws Exception {
		host.startServers();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.valtevo.me.client_modules.android_sl", OverviewScreen.class.getName());
		final ActivityController<OverviewScreen> deck = Robolectric.buildActivity(OverviewScreen.class, launcher).setup();
		host.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return host.runningService(com.valtevo.me.client_modules.android.service.ValtevoService.class) != null;
			}
		}, 20000);
		// A condition that never holds makes waitFor run its full 3000 as a plain pause, giving
		// the screen time to fill.
		host.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return false;
			}
		}, 3000);
		File png = AppHost.saveScreen(deck.get(), new File("target/screen.png"));
		System.out.println("The screen of the running app: " + png.getAbsolutePath());
		// The only check is that the picture file is not empty.
		assertTrue(png.length() > 0);
	}
}
