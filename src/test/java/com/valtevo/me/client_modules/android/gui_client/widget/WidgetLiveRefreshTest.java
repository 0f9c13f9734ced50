package com.valtevo.me.client_modules.android.gui_client.widget;

import static org.junit.Assert.assertEquals;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.AppRun;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.trax.shared.shape.Coord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * WIDGET-4: a widget follows its service's events as they change: the user travels to Berlin,
 * and the event the server sends for there becomes the first, which the widget shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetLiveRefreshTest {

	private final WidgetHome home = new WidgetHome();

	@After
	public void stop() {
		home.stop();
	}

	@Test
	public void theWidgetFollowsItsServicesEvents() throws Exception {
		home.start();
		int news = home.placeShowing(WidgetHome.CITY_NEWS);
		final IService service = home.service(WidgetHome.CITY_NEWS);
		home.awaitHeadline(news, service.getEvents()[0].getHeadline());

		AppRun.ppc().setManualPosition(new Coord(52.5163, 13.3777));
		home.host.await("the event in Berlin", new AppHost.Condition() {
			public boolean holds() {
				return service.getEvents()[0].getID().equals("1003");
			}
		});
		home.awaitHeadline(news, service.getEvents()[0].getHeadline());
		assertEquals("1003", WidgetPersistentData.getWidgetConfig(home.app, news).getLastUpdateEventID());
	}
}
