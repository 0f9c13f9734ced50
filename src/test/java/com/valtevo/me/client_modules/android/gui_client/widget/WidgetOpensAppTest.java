package com.valtevo.me.client_modules.android.gui_client.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.FlipListScreen;
import com.valtevo.me.client_modules.android.gui_client.widget.config_screen.WidgetConfigScreen;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * WIDGET-9: a tap on a widget opens the event list at the widget's event; on a widget with no
 * channel yet, the channel choice.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetOpensAppTest {

	private final WidgetHome home = new WidgetHome();

	@After
	public void stop() {
		home.stop();
	}

	@Test
	public void aTapOpensTheEventListAtTheWidgetsEventOrTheChannelChoice() throws Exception {
		home.start();
		int news = home.placeShowing(WidgetHome.CITY_NEWS, 1);
		IPushEvent event = home.service(WidgetHome.CITY_NEWS).getEvents()[1];
		home.awaitHeadline(news, event.getHeadline());
		home.view(news).performClick();
		Intent opened = shadowOf((Application) home.app).getNextStartedActivity();
		assertEquals(FlipListScreen.class.getName(), opened.getComponent().getClassName());
		assertEquals(news, opened.getIntExtra(FlipListScreen.EXTRA_KEY_WIDGET_ID, -1));
		FlipListScreen list = Robolectric.buildActivity(FlipListScreen.class, opened).setup().get();
		assertEquals(event.getID(), list.getDisplayedEvent().getID());

		int unset = home.place();
		Bundle twoByTwo = new Bundle();
		twoByTwo.putInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 146);
		twoByTwo.putInt(android.appwidget.AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 146);
		home.manager.updateAppWidgetOptions(unset, twoByTwo);
		assertEquals(StringProvider.instance().getString((short) 155), home.headline(unset));
		home.view(unset).performClick();
		opened = shadowOf((Application) home.app).getNextStartedActivity();
		assertEquals(WidgetConfigScreen.class.getName(), opened.getComponent().getClassName());
		assertEquals(unset, opened.getIntExtra(WidgetConfigScreen.EXTRA_KEY_WIDGET_ID, -1));
	}
}
