package com.motorola.blur.home.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the phone maker's home-screen widget framework (not published; not the maker's
 * code). Only the members the app calls, joined to Android's own AppWidgetManager: a widget update
 * asks the provider to draw each widget at its size in home-screen cells.
 */
public abstract class ChipWidgetProvider extends AppWidgetProvider {

	/** Draws one widget that spans the given number of cells. */
	protected abstract void doUpdateWidget(Context context, int appWidgetId, int spanX, int spanY);

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updateWidget(context, appWidgetIds);
	}

	protected int[] getWidgetIds(Context context, Class<?> providerClass) {
		return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, providerClass));
	}

	protected void updateWidget(Context context, int[] appWidgetIds) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		for (int id : appWidgetIds) {
			AppWidgetProviderInfo info = manager.getAppWidgetInfo(id);
			int spanX = info == null ? 4 : cells(info.minWidth, context);
			int spanY = info == null ? 1 : cells(info.minHeight, context);
			doUpdateWidget(context, id, spanX, spanY);
		}
	}

	/** Android's rule for the cells a widget of the given size takes: (dp + 30) / 70. */
	private static int cells(int pixels, Context context) {
		float dp = pixels / context.getResources().getDisplayMetrics().density;
		return Math.max(1, (int) ((dp + 30) / 70));
	}

	/**
	 * The maker's launcher shows a widget under a display name of its own; stock Android shows the
	 * label of the provider, so there is nothing to change here.
	 */
	protected void updateWidgetDisplayName(Context context, int nameResId, int[] otherNameResIds) {
		Log.d("ChipWidgetProvider", "display name: " + context.getString(nameResId));
	}

	/**
	 * The service through which the maker's launcher asks for updates: it updates every widget of
	 * its provider.
	 */
	public static class WidgetService extends Service {

		private final ChipWidgetProvider provider;

		public WidgetService(ChipWidgetProvider provider) {
			this.provider = provider;
		}

		@Override
		public void onStart(Intent intent, int startId) {
			provider.updateWidget(this, provider.getWidgetIds(this, provider.getClass()));
			stopSelf();
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}
}
