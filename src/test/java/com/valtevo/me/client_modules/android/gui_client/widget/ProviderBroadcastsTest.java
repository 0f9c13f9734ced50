/*
 * Checks that every broadcast the widget host sends to the provider starts the control service and
 * nothing else. The events covered are the process start, a widget placed, an update, the first
 * enabled, the last disabled and one deleted. With the widget option off, an update must start
 * nothing. After each step the application shadow's queue of started services is drained, so the
 * next check sees only what that step caused.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;

import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.android_sl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * what the widget host tells the provider (a widget placed, updated, the first enabled,
 * the last disabled, one deleted) starts the control service; with the widget switched off by
 * option, an update starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class ProviderBroadcastsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric records each started service intent here, and getNextStartedService takes them
	 * off one by one.
	 */
	private final ShadowApplication started = shadowOf(app);

	@Test
	public void theHostsBroadcastsStartTheControlService() {
		// Before anything is sent, the app's own start must already have started the control
		// service.
		assertStartsTheControlService(); // the process start
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// ShadowHomeScreen stands in for the manager here, so the widget gets a real ID that the
		// provider and the later checks share.
		int id = shadowOf(manager).createWidget(ValtevoAppWidgetProvider.class, R.layout.aq_widget_horz);
		assertStartsTheControlService();
		// The update goes out as a real broadcast aimed at the provider component, carrying the
		// placed widget's ID.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(new ComponentName(app, ValtevoAppWidgetProvider.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		// Running the main looper delivers the broadcast and any work it posted before the check.
		shadowOf(app.getMainLooper()).idle();
		assertStartsTheControlService();
		AppWidgetProvider provider = shadowOf(manager).getAppWidgetProviderFor(id);
		// Enabled, disabled and deleted are handed straight to the provider instance through
		// onReceive.
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		assertStartsTheControlService();
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertStartsTheControlService();
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertStartsTheControlService();

		// The static option is switched off for every later code in this process.
		PluginOptions.ENABLE_WIDGET = false;
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		// Nothing may have been started; the queue was already empty from the last drain.
		assertNull(started.getNextStartedService());
	}

	/** the control service was started, and nothing else */
	private void assertStartsTheControlService() {
		// The first intent must exist, or the null intent fails the loop with a
		// NullPointerException.
		Intent intent = started.getNextStartedService();
		do {
			assertEquals(WidgetControlService.class.getName(), intent.getComponent().getClassName());
		} while ((intent = started.getNextStartedService()) != null);
	}
}
