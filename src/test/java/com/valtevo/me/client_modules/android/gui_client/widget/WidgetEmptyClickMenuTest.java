/*
 * Checks the menu activity that a tap on an empty part of a widget opens. choose opens
 * WidgetEmptyClickActivity for a widget ID, checks how many buttons the menu holds and which
 * drawable the chosen button shows, taps it and returns the intent it started. Widget 5 is stored
 * with City News and event 1004, so its menu has three items. Widget 6 has no config, so its menu
 * has two.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.FlipListScreen;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.OverviewScreen;
import com.valtevo.me.client_modules.android_sl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * the maker's menu for a tap on an empty area of a widget (its stand-in) offers the
 * widget's event first, if it shows one, then the main deck, after them its own item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class WidgetEmptyClickMenuTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void theMenuOffersTheWidgetsEventAndTheDeck() {
		WidgetConfig shown = new WidgetConfig(5);
		shown.setServiceID(WidgetHome.CITY_NEWS);
		shown.setLastUpdateEventID("1004");
		WidgetPersistentData.setWidgetConfig(app, 5, shown);

		// Item 0 of widget 5's menu shows the full star and opens FlipListScreen with the widget's
		// ID and the stored event ID as its start event.
		Intent opened = choose(5, 0, 3, R.drawable.aq_ratingstar_full);
		assertEquals(FlipListScreen.class.getName(), opened.getComponent().getClassName());
		assertEquals(5, opened.getIntExtra(FlipListScreen.EXTRA_KEY_WIDGET_ID, -1));
		assertEquals("1004", opened.getStringExtra(FlipListScreen.EXTRA_KEY_START_EVENT));
		// Item 1 shows the half star and opens OverviewScreen.
		opened = choose(5, 1, 3, R.drawable.aq_ratingstar_half);
		assertEquals(OverviewScreen.class.getName(), opened.getComponent().getClassName());
		// a widget showing nothing: the maker's item, then the deck
		opened = choose(6, 1, 2, R.drawable.aq_ratingstar_half);
		assertEquals(OverviewScreen.class.getName(), opened.getComponent().getClassName());
	}

	/** opens the menu for the widget, checks its size and the item's icon, taps the item */
	private Intent choose(int widgetID, int item, int items, int icon) {
		Activity menu = Robolectric.buildActivity(WidgetEmptyClickActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID)).setup().get();
		// The first child of the content frame is the menu layout, and its children are the
		// buttons in menu order.
		ViewGroup list = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(items, list.getChildCount());
		ImageButton button = (ImageButton) list.getChildAt(item);
		// getCreatedFromResId tells which drawable resource the button's icon was loaded from.
		assertEquals(icon, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		// The intent is read from the menu activity's shadow, because the menu itself started it.
		return shadowOf(menu).getNextStartedActivity();
	}
}
