/*
 * Places two city news widgets, waits until both show the service's first headline, then removes
 * them one at a time. After the first removal, only that widget's stored config may go: the
 * backend stays up and the other widget stays mapped to the city news service. After the last
 * removal, both active instances must be null, the host must list no running WidgetControlService,
 * and the last config must be gone.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** the control service keeps every widget current and ends with the last one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class WidgetsKeptCurrentTest {

	private final WidgetHome home = new WidgetHome();

	@After
	public void stop() {
		home.stop();
	}

	@Test
	public void everyPlacedWidgetIsDrawnAndTheServiceEndsWithTheLast() throws Exception {
		home.start();
		int news = home.placeShowing(WidgetHome.CITY_NEWS);
		int second = home.placeShowing(WidgetHome.CITY_NEWS);
		IService service = home.news();
		home.awaitHeadline(news, service.getEvents()[0].getHeadline());
		home.awaitHeadline(second, service.getEvents()[0].getHeadline());

		home.remove(second);
		// Awaited, not asserted at once, so the removal may complete after remove returns.
		home.await("the removed widget's config to go", new AppHost.Condition() {
			public boolean holds() {
				return WidgetPersistentData.getWidgetConfig(home.app, second) == null;
			}
		});
		// The backend must outlive a removal while any widget is still placed.
		assertNotNull(ValtevoService.getActiveInstance());
		assertEquals(WidgetHome.CITY_NEWS, WidgetPersistentData.getServiceIDtoWidgetID(home.app, news));

		home.remove(news);
		home.await("the widget service and the backend to end", new AppHost.Condition() {
			public boolean holds() {
				return WidgetControlService.getActiveInstance() == null && ValtevoService.getActiveInstance() == null
						&& home.host.runningService(WidgetControlService.class) == null;
			}
		});
		assertNull(WidgetPersistentData.getWidgetConfig(home.app, news));
	}
}
