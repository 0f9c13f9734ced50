/*
 * Every redraw goes through updateWidget, which reads each widget's minimum width and height from
 * the AppWidgetManager options and turns them into cells; a missing or zero size falls back to 4
 * by 1. onUpdate, onAppWidgetOptionsChanged and WidgetService.onStart all funnel into it.
 */
package com.motorola.blur.home.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.Locale;

/**
 * Stand-in for the phone maker's home-screen widget framework (not published; not the maker's
 * code). Only the members the app calls and overrides, joined to Android's own AppWidgetManager:
 * an update draws each widget at its size in home-screen cells (from the widget's options, 4x1
 * when the host gives none), a size change redraws the widget, and the provider's WidgetService
 * (the service the maker's launcher keeps) redraws all widgets when started and hands a change of
 * the device's language to its provider.
 */
public abstract class ChipWidgetProvider extends AppWidgetProvider {

	/** Draws one widget that spans the given number of cells. */
	protected abstract void doUpdateWidget(Context context, int appWidgetId, int spanX, int spanY);

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateWidget(context, appWidgetIds);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		updateWidget(context, new int[] { appWidgetId });
	}

	/** Called by the WidgetService when the device's language changed. */
	public void onConfigurationLocaleChanged(Context context) {
	}

	protected int[] getWidgetIds(Context context, Class<?> providerClass) {
		return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, providerClass));
	}

	protected void updateWidget(Context context, int[] appWidgetIds) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		for (int id : appWidgetIds) {
			Bundle options = manager.getAppWidgetOptions(id);
			int width = options == null ? 0 : options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
			int height = options == null ? 0 : options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
			doUpdateWidget(context, id, width > 0 ? cells(width) : 4, height > 0 ? cells(height) : 1);
		}
	}

	/** Android's rule for the cells a widget of the given size (dp) takes: (dp + 30) / 70. */
	private static int cells(int dp) {
		return Math.max(1, (dp + 30) / 70);
	}

	/**
	 * The maker's launcher shows a widget under a display name of its own; stock Android shows the
	 * label of the provider, so the name is only logged.
	 */
	protected void updateWidgetDisplayName(Context context, int nameResId, int[] otherNameResIds) {
		Log.i("ChipWidgetProvider", "display name: " + context.getString(nameResId));
	}

	/**
	 * The service through which the maker's launcher drives a provider: a start redraws every
	 * widget of the provider; a new device language is handed to it.
	 */
	public static class WidgetService extends Service {

		private final ChipWidgetProvider provider;
		private Locale locale;

		public WidgetService(ChipWidgetProvider provider) {
			this.provider = provider;
		}

		@Override
		public void onCreate() {
			super.onCreate();
			locale = getResources().getConfiguration().locale;
		}

		@Override
		public void onStart(Intent intent, int startId) {
			provider.updateWidget(this, provider.getWidgetIds(this, provider.getClass()));
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			if (newConfig.locale != null && !newConfig.locale.equals(locale)) {
				locale = newConfig.locale;
				provider.onConfigurationLocaleChanged(this);
			}
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}
}
