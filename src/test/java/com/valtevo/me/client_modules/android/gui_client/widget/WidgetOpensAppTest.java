/*
 * Checks where a tap on a widget leads. A widget showing City News at event index 1 opens
 * FlipListScreen with its widget ID, and the list built from that intent shows the same headline.
 * A widget with no config opens WidgetConfigScreen for its ID.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.FlipListScreen;
import com.valtevo.me.client_modules.android.gui_client.widget.config_screen.WidgetConfigScreen;
import com.valtevo.me.client_modules.shared.StringProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * a tap on a widget opens the event list at the widget's event; on a widget with no
 * channel yet, the channel choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class WidgetOpensAppTest {

	private final WidgetHome home = new WidgetHome();

	@After
	public void stop() {
		home.stop();
	}

	@Test
	public void aTapOpensTheEventListAtTheWidgetsEventOrTheChannelChoice() throws Exception {
		home.start();
		// Index 1 rather than 0, so a list that ignored the widget and opened at the first event
		// would fail.
		int news = home.placeShowing(WidgetHome.CITY_NEWS, 1);
		home.awaitHeadline(news, home.news().getEvents()[1].getHeadline());
		// The headline is read from the widget itself, so the list is compared with what the user
		// saw.
		String shown = home.headline(news);
		home.view(news).performClick();
		// The started intent is read from the application's shadow.
		Intent opened = shadowOf((Application) home.app).getNextStartedActivity();
		assertEquals(FlipListScreen.class.getName(), opened.getComponent().getClassName());
		assertEquals(news, opened.getIntExtra(FlipListScreen.EXTRA_KEY_WIDGET_ID, -1));
		FlipListScreen list = Robolectric.buildActivity(FlipListScreen.class, opened).setup().get();
		assertEquals(shown, list.getDisplayedEvent().getHeadline());

		int unset = home.place();
		// Setting size options makes the provider draw the new widget; 146x146 dp gives the
		// vertical shape.
		home.manager.updateAppWidgetOptions(unset, WidgetHome.cells(146, 146));
		// With no config, the widget shows StringProvider's string 155, the same text
		// WidgetSettingsScreenTest expects.
		assertEquals(StringProvider.instance().getString((short) 155), home.headline(unset));
		home.view(unset).performClick();
		opened = shadowOf((Application) home.app).getNextStartedActivity();
		assertEquals(WidgetConfigScreen.class.getName(), opened.getComponent().getClassName());
		// The widget ID travels under WidgetConfigScreen.EXTRA_KEY_WIDGET_ID, not under the
		// AppWidgetManager extra.
		assertEquals(unset, opened.getIntExtra(WidgetConfigScreen.EXTRA_KEY_WIDGET_ID, -1));
	}
}
