package com.valtevo.me.client_modules.android.gui_client.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.FlipListScreen;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.OverviewScreen;
import com.valtevo.me.client_modules.android.gui_client.widget.config_screen.WidgetConfigScreen;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.shared.events.TextContentSnippet;
import com.valtevo.trax.shared.coordref.WGS84;
import com.valtevo.trax.shared.shape.Coord;

/**
 * Builds the views of the home-screen widgets (layouts aq_widget_horz / aq_widget_vert): the
 * current event of the widget's service with its headline, snippet, distance and picture. While
 * the engine is down the widget shows what it showed last. A tap opens the event list in widget
 * mode, or the configuration if the widget has no service yet.
 */
public class WidgetViewFactory {

	/**
	 * The view as the control service draws it, off the main thread: while the engine runs, it
	 * first waits for the engine to be in synch with the server and for the widget's service to be
	 * synched. The widget keeps the shape it was last drawn in.
	 */
	public static RemoteViews buildUpdate(Context context, int widgetID) {
		long serviceID = WidgetPersistentData.getServiceIDtoWidgetID(context, widgetID);
		if (serviceID > 0 && ((PushPluginController) PushPluginController.instance()).getContentController() != null) {
			WidgetBlocker blocker = new WidgetBlocker();
			if (blocker.waitForCoreSynched()) {
				blocker.waitForServiceSynched(serviceID);
			}
		}
		Orientation orientation = ValtevoAppWidgetProvider.getWidgetOrientation(widgetID);
		if (orientation == null) {
			WidgetConfig stored = WidgetPersistentData.getWidgetConfig(context, widgetID);
			orientation = stored == null ? null : stored.getLastOrientation();
		}
		return buildUpdate(context, widgetID, orientation == null ? Orientation.HORZ : orientation);
	}

	public static RemoteViews buildUpdate(Context context, int widgetID, Orientation orientation) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), ResourceTranslator.getLayoutId("aq_widget_" + orientation));
		WidgetConfig conf = WidgetPersistentData.getOrLoadWidgetConfig(context, widgetID);
		if (conf == null || conf.getServiceID() <= 0) {
			setTexts(rv, StringProvider.instance().getString((short) 155), "", "");
			Intent configure = new Intent(context, WidgetConfigScreen.class);
			configure.putExtra(WidgetConfigScreen.EXTRA_KEY_WIDGET_ID, widgetID);
			setClick(context, rv, widgetID, configure);
			return rv;
		}
		// the shape the widget is drawn in, for its off view
		conf.setLastOrientation(orientation);
		PushPluginController ppc = (PushPluginController) PushPluginController.instance();
		IService service = ppc.getServiceToId(conf.getServiceID());
		if (service == null && ppc.getContentController() != null) {
			storeIfStillPlaced(context, widgetID, conf);
			setTexts(rv, StringProvider.instance().getString((short) 154), "", "");
			Intent configure = new Intent(context, WidgetConfigScreen.class);
			configure.putExtra(WidgetConfigScreen.EXTRA_KEY_WIDGET_ID, widgetID);
			setClick(context, rv, widgetID, configure);
			return rv;
		}
		if (service != null) {
			IPushEvent[] events = service.getEvents();
			if (events == null || events.length == 0) {
				conf.setLastUpdateEventID("");
				conf.setLastUpdateHeadline(StringProvider.instance().getString((short) 153));
				conf.setLastUpdateSnippet("");
				conf.setLastUpdateDistance("");
				conf.setLastUpdatePicUrl("");
			} else {
				IPushEvent event = events[Math.abs(conf.getCurrentEventIndex()) % events.length];
				conf.setLastUpdateEventID(event.getID());
				conf.setLastUpdateHeadline(event.getHeadline());
				conf.setLastUpdateSnippet(event.getContentSnippet() instanceof TextContentSnippet
						? ((TextContentSnippet) event.getContentSnippet()).getText() : "");
				Coord here = ppc.getLatestPosition();
				conf.setLastUpdateDistance(here == null || event.getMapPosition() == null ? ""
						: Utilities.metersToString((float) WGS84.getInstance().getDistance(here, event.getMapPosition()),
								!DefaultOptions.USE_METRIC_SYSTEM));
				conf.setLastUpdatePicUrl(Utilities.getEventPicUrl(event));
			}
			conf.setServiceIconUrl(service.getIconUrl());
		}
		setTexts(rv, conf.getLastUpdateHeadline(), conf.getLastUpdateSnippet(), conf.getLastUpdateDistance());
		// the event's picture, else the service's icon
		String pictureUrl = conf.getLastUpdatePicUrl().length() > 0 ? conf.getLastUpdatePicUrl() : conf.getServiceIconUrl();
		Bitmap picture = WidgetPictureWaitController.getPicture(pictureUrl.length() > 0 ? pictureUrl : null, widgetID);
		if (picture != null) {
			rv.setImageViewBitmap(ResourceTranslator.getWidgetId("widget_picture"), picture);
		}
		conf.setUpdateCounter(conf.getUpdateCounter() + 1);
		storeIfStillPlaced(context, widgetID, conf);
		Intent details = getEventDetailsIntent(context, conf);
		setClick(context, rv, widgetID, details == null ? getMainDeckIntent(context) : details);
		return rv;
	}

	/**
	 * Writes the drawn state back, unless the widget was removed (and its config deleted) while it
	 * was drawn. The event index stays as stored: the rollator may have moved it on meanwhile.
	 */
	private static void storeIfStillPlaced(Context context, int widgetID, WidgetConfig conf) {
		synchronized (WidgetPersistentData.class) {
			WidgetConfig stored = WidgetPersistentData.getWidgetConfig(context, widgetID);
			if (stored != null) {
				conf.setCurrentEventIndex(stored.getCurrentEventIndex());
				WidgetPersistentData.setWidgetConfig(context, widgetID, conf);
			}
		}
	}

	/** The view all widgets show while the engine restarts. */
	public static RemoteViews buildPleaseWaitView(Context context) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), ResourceTranslator.getLayoutId("aq_widget_horz"));
		setTexts(rv, StringProvider.instance().getString((short) 84), "", "");
		return rv;
	}

	/** @return the event list in widget mode at the widget's event; null if it shows none. */
	public static Intent getEventDetailsIntent(Context context, int widgetID) {
		return getEventDetailsIntent(context, WidgetPersistentData.getWidgetConfig(context, widgetID));
	}

	private static Intent getEventDetailsIntent(Context context, WidgetConfig conf) {
		if (conf == null || conf.getServiceID() <= 0 || conf.getLastUpdateEventID().length() == 0) {
			return null;
		}
		Intent intent = new Intent(context, FlipListScreen.class);
		intent.putExtra(FlipListScreen.EXTRA_KEY_WIDGET_ID, conf.getWidgetID());
		intent.putExtra(FlipListScreen.EXTRA_KEY_SERVICE_ID, conf.getServiceID());
		intent.putExtra(FlipListScreen.EXTRA_KEY_START_EVENT, conf.getLastUpdateEventID());
		return intent;
	}

	public static Intent getMainDeckIntent(Context context) {
		return new Intent(context, OverviewScreen.class);
	}

	private static void setTexts(RemoteViews rv, String headline, String snippet, String distance) {
		rv.setTextViewText(ResourceTranslator.getWidgetId("widget_headline"), headline);
		rv.setTextViewText(ResourceTranslator.getWidgetId("widget_snippet"), snippet);
		rv.setTextViewText(ResourceTranslator.getWidgetId("widget_distance"), distance);
	}

	private static void setClick(Context context, RemoteViews rv, int widgetID, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		rv.setOnClickPendingIntent(ResourceTranslator.getWidgetId("widget"),
				PendingIntent.getActivity(context, widgetID, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}
}
