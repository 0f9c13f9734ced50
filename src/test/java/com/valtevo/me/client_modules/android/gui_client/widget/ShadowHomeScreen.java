/*
 * Replaces Robolectric's AppWidgetManager so that new widget views are applied later, on the main
 * looper, in the order updateAppWidget was called, rather than at once on the caller's thread.
 * Each applied update also records the headline text the widget then showed. Tests read those
 * headlines through headlines().
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.valtevo.me.client_modules.android_sl.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen applies a widget's new views in the order they come, on its own main thread,
 * as a launcher does with what AppWidgetManager hands it (Robolectric's manager would apply them
 * at once on the caller's thread); it keeps the headlines each widget showed.
 */
@Implements(AppWidgetManager.class)
public class ShadowHomeScreen extends ShadowAppWidgetManager {

	/**
	 * Keyed by widget ID; each list grows in the order the updates were applied.
	 */
	private final Map<Integer, List<String>> headlines = new HashMap<Integer, List<String>>();

	@Implementation
	@Override
	protected void updateAppWidget(final int appWidgetId, final RemoteViews views) {
		// Posting defers the update until the main looper runs, and the looper keeps the order of
		// the posts.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// a widget taken off the home screen meanwhile gets nothing
				for (int placed : getAppWidgetIds(new ComponentName(RuntimeEnvironment.getApplication(), ValtevoAppWidgetProvider.class))) {
					if (placed == appWidgetId) {
						show(appWidgetId, views);
					}
				}
			}
		});
	}

	private void show(int appWidgetId, RemoteViews views) {
		// The parent applies the views first, so the headline is read from what the widget now
		// shows.
		super.updateAppWidget(appWidgetId, views);
		TextView headline = (TextView) getViewFor(appWidgetId).findViewById(R.id.widget_headline);
		headlines(appWidgetId).add(headline.getText().toString());
	}

	/** The headlines the widget showed, in order. */
	List<String> headlines(int appWidgetId) {
		// Builds an empty list on first use, so a test gets the same list that show later fills,
		// even before any update.
		List<String> shown = headlines.get(appWidgetId);
		if (shown == null) {
			headlines.put(appWidgetId, shown = new ArrayList<String>());
		}
		return shown;
	}
}
