/*
 * Places two city news widgets and sets the second one's options to 146 by 146 cells through the
 * widget manager. Once it shows the first headline, the test opens the overview screen from a
 * launcher intent and waits for the backend. Alt+X sent to that screen must leave string 149 as
 * both widgets' headline and null both active service instances. The turned-off views keep each
 * widget's shape: the wide one has no picture view and is not vertical, while the resized one is
 * vertical.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.AppRun;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.OverviewScreen;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.android_sl.R;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * quitting the app on its deck turns every widget off, in its own shape, and ends the
 * widget service and the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class WidgetsOffOnQuitTest {

	private final WidgetHome home = new WidgetHome();

	@After
	public void stop() {
		home.stop();
	}

	@Test
	public void quittingTheAppTurnsTheWidgetsOff() throws Exception {
		home.start();
		final int wide = home.placeShowing(WidgetHome.CITY_NEWS);
		final int tall = home.placeShowing(WidgetHome.CITY_NEWS);
		// Only this widget is resized; the wide one keeps the options it was placed with, so each
		// of the two layouts is checked.
		home.manager.updateAppWidgetOptions(tall, WidgetHome.cells(146, 146));
		IService service = home.news();
		home.awaitHeadline(tall, service.getEvents()[0].getHeadline());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(home.app, OverviewScreen.class.getName());
		OverviewScreen deck = Robolectric.buildActivity(OverviewScreen.class, launcher).setup().get();
		// Waits for the backend before sending the key, so the services that the quit must end are
		// running when it arrives.
		AppRun.awaitBackend(home.host);

		// Alt+X
		deck.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X, 0, KeyEvent.META_ALT_ON));
		final String off = StringProvider.instance().getString((short) 149);
		// Headlines and service instances are polled together, since the widgets are redrawn and
		// the services end after the key event returns.
		home.await("the widgets off and the services ended", new AppHost.Condition() {
			public boolean holds() {
				return off.equals(home.headline(wide)) && off.equals(home.headline(tall))
						&& WidgetControlService.getActiveInstance() == null && ValtevoService.getActiveInstance() == null;
			}
		});
		assertNull(home.view(wide).findViewById(R.id.widget_picture));
		assertTrue(home.vertical(tall));
		assertEquals(false, home.vertical(wide));
	}
}
