/*
 * Checks that a widget showing the favourites channel redraws as the favourites change. It first
 * shows StringProvider's string 153, then the headline of a City News event once that event is
 * marked as a favourite, and string 153 again after it is unmarked.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import com.valtevo.me.client_modules.AppRun;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.content_aloqame.para_services.ParaServiceController;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * a widget follows its service's events as they come and go: a widget on the user's
 * favourites shows the event the user marks, and says there is none once it is unmarked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class WidgetLiveRefreshTest {

	private final WidgetHome home = new WidgetHome();

	@After
	public void stop() {
		home.stop();
	}

	@Test
	public void theWidgetFollowsItsServicesEvents() throws Exception {
		home.start();
		int favorites = home.placeShowing(ParaServiceController.FAVORITE_CHANNEL_ID);
		// The expected text is read from StringProvider, so the test follows whatever language the
		// provider serves.
		String none = StringProvider.instance().getString((short) 153);
		home.awaitHeadline(favorites, none);

		// news() waits until all of City News's events are in, so index 0 exists.
		IPushEvent event = home.news().getEvents()[0];
		// The event is marked through the engine's controller rather than the UI, so the widget
		// has to notice the change by itself.
		AppRun.ppc().setEventAsFavorite(event, true);
		home.awaitHeadline(favorites, event.getHeadline());
		AppRun.ppc().setEventAsFavorite(event, false);
		home.awaitHeadline(favorites, none);
	}
}
