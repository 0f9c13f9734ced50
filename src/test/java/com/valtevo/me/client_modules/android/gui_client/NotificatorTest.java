/*
 * Starts the app with ScreensApp, raises the news service to state 3 and moves the position so
 * that the server sends an event which asks to be signalled. The test waits for exactly one
 * status-bar notification and checks its ticker text. It then sends the content intent the way a
 * click would and checks that DetailScreen is started with the event id, the service id and the
 * new-task flag.
 */
package com.valtevo.me.client_modules.android.gui_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.DetailScreen;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The status-bar notification of a new event, and where its click leads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificatorTest {

	private final ScreensApp app = new ScreensApp();

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * with City News on alert, travelling to Berlin the server sends an event that asks
	 * to be signalled: it is notified in the status bar, and the notification's click opens its detail screen.
	 */
	@Test
	public void notifiesANewEventAndOpensItsDetails() throws Exception {
		app.start();
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification exists before the move, so the single one awaited later comes from this
		// event.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// the user raises City News to alerts, as the services screen applies it
		((PushPluginController) PushPluginController.instance()).setServiceState((Service) app.news(), (byte) 3, true);
		// Moving the position makes the server send events for the new place.
		app.moveTo(52.5160, 13.3770);
		app.host.await("the notification", new AppHost.Condition() {
			public boolean holds() {
				return shadowOf(nm).getAllNotifications().size() == 1;
			}
		});
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("City News: Gate lit up tonight", n.tickerText.toString());

		// Sending the PendingIntent does what a click would; the pause lets it be delivered before
		// the application's shadow is asked for the started activity.
		n.contentIntent.send();
		app.host.pass(200);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailScreen.class.getName(), opened.getComponent().getClassName());
		assertEquals("1003", opened.getStringExtra("startEvent"));
		assertEquals(app.news().getID(), opened.getLongExtra("serviceId", -1));
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from outside an
		// activity, as it is from a notification.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
