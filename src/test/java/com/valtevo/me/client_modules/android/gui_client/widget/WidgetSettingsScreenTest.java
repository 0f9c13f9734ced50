/*
 * Opens WidgetSettingsScreen for a newly created widget and checks that its title is the app's
 * name. Pressing OK must finish it with RESULT_OK and leave the widget redrawn. The engine is not
 * started here, and the widget has no stored config, so it is drawn with StringProvider's string
 * 155.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.valtevo.me.client_modules.android_sl.R;
import com.valtevo.me.client_modules.shared.StringProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * the maker's settings screen of a widget (its stand-in) has nothing to set for this
 * app; done closes it and has the widgets redrawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class WidgetSettingsScreenTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void doneRedrawsTheWidgetsAndCloses() {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// No WidgetHome is used; the widget is created directly on the manager's shadow.
		int id = shadowOf(manager).createWidget(ValtevoAppWidgetProvider.class, R.layout.aq_widget_horz);
		Activity settings = Robolectric.buildActivity(WidgetSettingsScreen.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		assertEquals(app.getString(R.string.app_name), settings.getTitle().toString());
		settings.findViewById(R.id.but_ok).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// WidgetHome.view idles the main looper first, so a redraw posted there is applied before
		// the headline is read.
		TextView headline = (TextView) WidgetHome.view(manager, id).findViewById(R.id.widget_headline);
		assertEquals(StringProvider.instance().getString((short) 155), headline.getText().toString());
	}
}
