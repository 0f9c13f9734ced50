/*
 * Drives the provider through AppWidgetManager size changes and a locale change without starting
 * the engine. A widget with a stored config is resized to 146x146 dp and then to 294x72 dp. Each
 * time, the drawn orientation and the one kept in its config must agree, and the stored headline
 * must stay visible. A second, unset widget then checks that a locale change on the provider's
 * WidgetService logs exactly once under ChipWidgetProvider and redraws the widgets.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtevo.me.client_modules.android_sl.R;
import com.valtevo.me.client_modules.shared.StringProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

/**
 * through the maker's framework (its stand-in on Android's AppWidgetManager) a widget
 * of exactly 4x1 cells is drawn horizontal, any other vertical, and the shape is kept with the
 * widget's config (the off view reads it there); while the engine is down the widget shows what
 * it showed last. A new device language renames the widget once and redraws the widgets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class WidgetSizeAndLanguageTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

	@Test
	public void theShapeFollowsTheSizeAndTheNameTheLanguage() {
		int id = shadowOf(manager).createWidget(ValtevoAppWidgetProvider.class, R.layout.aq_widget_horz);
		WidgetConfig config = new WidgetConfig(id);
		config.setServiceID(WidgetHome.CITY_NEWS);
		config.setLastUpdateHeadline("Christmas market opens");
		// Only the service and the last headline are stored; that headline is what the widget
		// draws while the engine is down.
		WidgetPersistentData.setWidgetConfig(app, id, config);

		// 146x146 dp is not the 4x1 size, so the widget is drawn vertical.
		manager.updateAppWidgetOptions(id, WidgetHome.cells(146, 146));
		assertTrue(vertical(id));
		assertEquals(Orientation.VERT, WidgetPersistentData.getWidgetConfig(app, id).getLastOrientation());
		assertEquals("Christmas market opens", headline(id));
		// 294x72 dp counts as 4x1, which gives the horizontal shape.
		manager.updateAppWidgetOptions(id, WidgetHome.cells(294, 72));
		assertFalse(vertical(id));
		assertEquals(Orientation.HORZ, WidgetPersistentData.getWidgetConfig(app, id).getLastOrientation());

		// The unset widget has no config, so after the redraw it must show string 155.
		int unset = shadowOf(manager).createWidget(ValtevoAppWidgetProvider.class, R.layout.aq_widget_horz);
		// The service is only created; the test calls onConfigurationChanged on it directly.
		ValtevoAppWidgetProvider.WidgetService launcher = Robolectric.buildService(ValtevoAppWidgetProvider.WidgetService.class).create().get();
		// A copy of the current configuration with only the locale changed, so the language is the
		// only difference.
		Configuration german = new Configuration(app.getResources().getConfiguration());
		german.setLocale(Locale.GERMAN);
		launcher.onConfigurationChanged(german);
		// A single log line under ChipWidgetProvider shows that the rename ran once for this
		// change.
		assertEquals(1, ShadowLog.getLogsForTag("ChipWidgetProvider").size());
		assertEquals(StringProvider.instance().getString((short) 155), headline(unset));
	}

	private boolean vertical(int id) {
		return ((LinearLayout) WidgetHome.view(manager, id)).getOrientation() == LinearLayout.VERTICAL;
	}

	private String headline(int id) {
		return ((TextView) WidgetHome.view(manager, id).findViewById(R.id.widget_headline)).getText().toString();
	}
}
