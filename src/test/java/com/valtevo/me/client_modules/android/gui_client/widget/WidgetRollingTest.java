/*
 * Checks the 10 s roll of a City News widget. The alarm is found and fired by hand twice, and each
 * firing moves the headline and the stored index to the next event. A screen-off broadcast must
 * then remove the alarm, and a screen-on must schedule it again; firing that alarm shows event 3.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.SystemClock;

import com.valtevo.me.client_modules.shared.gui.content.IService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * while the screen is on, every 10 s the widgets show their service's next
 * event; the screen going off ends the chain, and on again starts it anew.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class WidgetRollingTest {

	private final WidgetHome home = new WidgetHome();

	@After
	public void stop() {
		home.stop();
	}

	@Test
	public void everyTenSecondsTheWidgetShowsTheNextEvent() throws Exception {
		home.start();
		int news = home.placeShowing(WidgetHome.CITY_NEWS);
		IService service = home.news();
		home.awaitHeadline(news, service.getEvents()[0].getHeadline());

		// Two rounds take the widget from event 0 to event 1 and then to event 2.
		for (int next = 1; next <= 2; next++) {
			ShadowAlarmManager.ScheduledAlarm alarm = home.rollAlarm();
			assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
			// The trigger time is at most 10000 ms after now on the elapsed-realtime clock.
			assertTrue(alarm.getTriggerAtMs() - SystemClock.elapsedRealtime() <= 10000);
			home.alarms().fireAlarm(alarm);
			home.awaitHeadline(news, service.getEvents()[next].getHeadline());
			assertEquals(next, WidgetPersistentData.getCurrentEventIndex(home.app, news));
		}

		home.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// pass(50) lets the broadcast reach the app before the alarm table is checked.
		home.host.pass(50);
		assertNull(home.rollAlarm());
		home.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		home.host.pass(50);
		// The chain goes on from index 2, so the next headline is event 3 rather than event 0.
		home.alarms().fireAlarm(home.rollAlarm());
		home.awaitHeadline(news, service.getEvents()[3].getHeadline());
	}
}
