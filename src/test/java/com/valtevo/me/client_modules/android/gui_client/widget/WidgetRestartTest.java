/*
 * Turns the widget engine off through WidgetControlService and waits until both it and
 * ValtevoService are gone. Then it taps the widget and checks that the widget comes back: it shows
 * string 84 right after the turn-off text, then the first event, and it rolls on its alarm again.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import static org.junit.Assert.assertEquals;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * a tap on a turned-off widget starts everything again: the widgets say "please wait",
 * then show their events and move on every 10 s as before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class WidgetRestartTest {

	private final WidgetHome home = new WidgetHome();

	@After
	public void stop() {
		home.stop();
	}

	@Test
	public void aTapOnATurnedOffWidgetStartsItAgain() throws Exception {
		home.start();
		final int news = home.placeShowing(WidgetHome.CITY_NEWS);
		IService service = home.news();
		home.awaitHeadline(news, service.getEvents()[0].getHeadline());
		// as the deck does when the user quits the app
		WidgetControlService.getActiveInstance().handleTurnOff();
		// After the turn-off, the widget shows StringProvider's string 149.
		home.awaitHeadline(news, StringProvider.instance().getString((short) 149));
		// Both services must be gone, so the tap below really starts from a stopped state.
		home.await("the services to end", new AppHost.Condition() {
			public boolean holds() {
				return home.host.runningService(WidgetControlService.class) == null && ValtevoService.getActiveInstance() == null;
			}
		});

		home.view(news).performClick();
		// The service is fetched again after the restart instead of reusing the object read before
		// the turn-off.
		service = home.news();
		home.awaitHeadline(news, service.getEvents()[0].getHeadline());
		List<String> shown = home.shown(news);
		// lastIndexOf finds the latest turn-off text, and the headline drawn right after it must
		// be string 84.
		int off = shown.lastIndexOf(StringProvider.instance().getString((short) 149));
		assertEquals(StringProvider.instance().getString((short) 84), shown.get(off + 1));
		// rollAlarm must find a scheduled roll alarm after the restart for this firing to move the
		// widget on.
		home.alarms().fireAlarm(home.rollAlarm());
		home.awaitHeadline(news, service.getEvents()[1].getHeadline());
		// The stored index follows the roll from 0 to 1.
		assertEquals(1, WidgetPersistentData.getCurrentEventIndex(home.app, news));
	}
}
