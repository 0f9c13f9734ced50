/*
 * Shared helper for the widget tests that stands in for the launcher. start brings up the app's
 * servers through AppHost, accepts the EULA, fixes the user's position and waits for the process
 * start; stop shuts the servers down and must follow every start. place creates widgets on
 * Robolectric's AppWidgetManager shadow. placeShowing also waits for the engine's channels, stores
 * a config and starts WidgetControlService, and remove deletes a widget and notifies the provider.
 * The view readers idle the main looper before they read, and the await helpers poll an
 * AppHost.Condition for up to 30 s.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.AppRun;
import com.valtevo.me.client_modules.android.tools.AndroidGuiStorageHandler;
import com.valtevo.me.client_modules.android_sl.R;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.trax.shared.shape.Coord;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The home screen in the widget tests: it places, sizes and removes the app's widgets through
 * Android's AppWidgetManager (Robolectric's), and reads and taps what they show. The app runs on
 * the stand-ins through AppHost, its user at Munich's Marienplatz.
 */
class WidgetHome {

	/** the user's subscription to City News (the catalogue's feed 101) */
	static final long CITY_NEWS = 7001;
	/** the user's subscription to Traffic, which has no events */
	static final long TRAFFIC = 7002;
	/**
	 * City News's events around Marienplatz (feed 101 in the stand-in's channels.txt); they come in
	 * over more than one exchange, and the widgets show them sorted by distance.
	 */
	static final int CITY_NEWS_EVENTS = 5;
	static final Coord MARIENPLATZ = new Coord(48.1374, 11.5755);

	/**
	 * Tests use host directly as well, to let time pass after taps and broadcasts.
	 */
	final AppHost host = new AppHost();
	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The manager belongs to the Robolectric application, so its shadow is the same one that
	 * ShadowHomeScreen and the tests read.
	 */
	final AppWidgetManager manager = AppWidgetManager.getInstance(app);

	/** The stand-ins, then the app's process start, which ends with no widget placed. */
	WidgetHome start() throws IOException {
		// The servers, the EULA and the fake position are all set up before settleProcessStart, so
		// the process start it waits for already has them.
		host.startServers();
		AppRun.eulaAccepted();
		AndroidGuiStorageHandler.instance().setUseFakePosition(true);
		AndroidGuiStorageHandler.instance().setFakePosition(MARIENPLATZ);
		AppRun.settleProcessStart(host);
		return this;
	}

	void stop() {
		host.stopServers();
	}

	/** The user puts a widget on the home screen. */
	int place() {
		// Every widget starts with the horizontal layout; its shape changes later through its size
		// options.
		return shadowOf(manager).createWidget(ValtevoAppWidgetProvider.class, R.layout.aq_widget_horz);
	}

	/** A widget set to show the service, as the configuration screen leaves it. */
	int placeShowing(long serviceID) {
		return placeShowing(serviceID, 0);
	}

	/**
	 * A widget set to show the service's event at the index, as the configuration screen leaves
	 * it: the widget's engine runs then and has the user's channels (City News and Traffic).
	 */
	int placeShowing(long serviceID, int eventIndex) {
		int id = place();
		// The wait needs all five City News events and the Traffic subscription, so the config
		// written below names services the engine already has.
		await("the user's channels", new AppHost.Condition() {
			public boolean holds() {
				IService news = AppRun.ppc().getServiceToId(CITY_NEWS);
				return news != null && news.getEvents().length == CITY_NEWS_EVENTS && AppRun.ppc().getServiceToId(TRAFFIC) != null;
			}
		});
		// The config is written directly, as the configuration screen leaves it, and only then is
		// the control service started, so the config is there when the service draws.
		WidgetConfig config = new WidgetConfig(id);
		config.setServiceID(serviceID);
		config.setCurrentEventIndex(eventIndex);
		WidgetPersistentData.setWidgetConfig(app, id, config);
		app.startService(new Intent(app, WidgetControlService.class));
		return id;
	}

	/**
	 * The user takes the widget off the home screen: the manager forgets it (Robolectric's can't
	 * do that, so its table is changed) and tells the provider.
	 */
	void remove(int id) {
		// The provider is fetched first, while the manager still knows the widget.
		AppWidgetProvider provider = shadowOf(manager).getAppWidgetProviderFor(id);
		// widgetInfos is a private field of Robolectric's shadow, so this line depends on how that
		// shadow is built.
		Map<Integer, ?> widgets = ReflectionHelpers.getField(shadowOf(manager), "widgetInfos");
		widgets.remove(id);
		// AppWidgetProvider.onReceive hands ACTION_APPWIDGET_DELETED with the widget ID to the
		// provider's delete handling.
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The alarm of the widgets' 10 s chain, or null. */
	ShadowAlarmManager.ScheduledAlarm rollAlarm() {
		// The roll alarm is recognised by the action of its pending intent, which is the package
		// name followed by .WID_ROLL; the first match is returned.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if ((app.getPackageName() + ".WID_ROLL").equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		// null when no roll alarm is scheduled, as after the screen goes off.
		return null;
	}

	/** The widget's size options for the given minimum width and height (dp). */
	static Bundle cells(int widthDp, int heightDp) {
		// Only the minimum width and height are set; the tests use 146x146 for the vertical shape
		// and 294x72 for the horizontal one.
		Bundle size = new Bundle();
		size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
		size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
		return size;
	}

	View view(int id) {
		return view(manager, id);
	}

	/** What the widget shows once the home screen has applied the views it was handed. */
	static View view(AppWidgetManager manager, int id) {
		// Idling first runs work that was posted to the main looper, so the view includes updates
		// that were only queued.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(manager).getViewFor(id);
	}

	/** The headlines the widget showed, in order. */
	List<String> shown(int id) {
		shadowOf(Looper.getMainLooper()).idle();
		// ShadowHomeScreen records every headline the widget was given, so a test can see texts
		// that have already been replaced.
		return ((ShadowHomeScreen) Shadow.extract(manager)).headlines(id);
	}

	String text(int id, int textView) {
		TextView t = (TextView) view(id).findViewById(textView);
		// null when the view has no such TextView.
		return t == null ? null : t.getText().toString();
	}

	String headline(int id) {
		return text(id, R.id.widget_headline);
	}

	boolean vertical(int id) {
		// The cast requires the widget's root view to be a LinearLayout.
		return ((LinearLayout) view(id)).getOrientation() == LinearLayout.VERTICAL;
	}

	Bitmap picture(int id) {
		Drawable d = ((ImageView) view(id).findViewById(R.id.widget_picture)).getDrawable();
		// null when the picture's drawable is not a BitmapDrawable, and also when it is null.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	void awaitHeadline(final int id, final String headline) {
		// waitFor's result is ignored here; on a timeout, the assertEquals after it reports the
		// expected headline and the one last shown.
		host.waitFor(new AppHost.Condition() {
			public boolean holds() {
				return headline.equals(headline(id));
			}
		}, 30000);
		assertEquals(headline, headline(id));
	}

	/** Waits up to 30 s for the condition, as long as a busy machine may take, else fails. */
	void await(String what, AppHost.Condition condition) {
		// waitFor returns false when 30 s pass without the condition holding.
		if (!host.waitFor(condition, 30000)) {
			throw new AssertionError("timed out waiting for " + what);
		}
	}

	/** City News as the engine has it, once all its events are in. */
	IService news() {
		// The wait needs all five events, because they arrive over several exchanges and the tests
		// index into the array.
		await("the events of City News", new AppHost.Condition() {
			public boolean holds() {
				IService s = AppRun.ppc().getServiceToId(CITY_NEWS);
				return s != null && s.getEvents().length == CITY_NEWS_EVENTS;
			}
		});
		// The service is looked up again after the wait instead of being taken out of the
		// condition.
		return AppRun.ppc().getServiceToId(CITY_NEWS);
	}

}
