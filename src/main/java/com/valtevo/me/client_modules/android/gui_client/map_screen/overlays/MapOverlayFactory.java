/*
 * Picks and builds the overlay the map screen starts with from its intent extras. Registered
 * factories are asked first, in the order they were added. After them, fixed keys are tried in a
 * set order, and the first match wins. Some branches also install a footer view on the map screen
 * before returning, so the caller only attaches the overlay that comes back.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen.overlays;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay;
import com.valtevo.me.client_modules.android.gui_client.map_screen.BasicMapScreen;
import com.valtevo.me.client_modules.android.gui_client.map_screen.EventMapLegend;
import com.valtevo.me.client_modules.android.gui_client.map_screen.IMapOverlayFactory;
import com.valtevo.me.client_modules.android.gui_client.map_screen.IMapView;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import com.valtevo.trax.shared.shape.Coord;

import java.util.Vector;

/**
 * Chooses the map screen's overlay by the intent's extras: the registered factories are asked
 * first, then "pickFakePos" picks the user's position, "pickPostPos" (with "req_id", "pre_lat",
 * "pre_lon") the position of a form post, "pushEvent" shows that event of the channel "service",
 * and "showService" all events of the channel "service".
 */
public class MapOverlayFactory {

	/**
	 * Shared by all map screens; every access locks the Vector itself, so a registration cannot
	 * disturb an iteration.
	 */
	private static final Vector<IMapOverlayFactory> factories = new Vector<IMapOverlayFactory>();

	private MapOverlayFactory() {
	}

	/** Registers a factory; one of each class. */
	public static void addOverlayFactory(IMapOverlayFactory factory) {
		synchronized (factories) {
			// A second factory of a class already present is ignored, so registering again adds
			// nothing.
			for (IMapOverlayFactory f : factories) {
				if (f.getClass() == factory.getClass())
					return;
			}
			factories.addElement(factory);
		}
	}

	/** @return the overlay for the extras, or null if there is none */
	public static ABasicOverlay createOverlay(BasicMapScreen mapScreen, IMapView mapView, Bundle extras) {
		if (extras == null)
			return null;
		synchronized (factories) {
			// The lock is held while the chosen factory builds its overlay.
			for (IMapOverlayFactory f : factories) {
				if (f.isResponsible(extras))
					return f.createOverlay(mapScreen, mapView, extras);
			}
		}
		if (extras.getBoolean("pickFakePos")) {
			LinearLayout bottomRow = (LinearLayout) mapScreen.getMapScreen().getLayoutInflater()
					.inflate(ResourceTranslator.getLayoutId("aq_map_pick_fake_row"), null);
			mapScreen.setContentFooter(bottomRow);
			return new PickFakePositionOverlay(mapScreen, mapView, bottomRow);
		}
		if (extras.getBoolean("pickPostPos")) {
			// pre_lon is read only when pre_lat is present. A missing pre_lon then reads as 0.0,
			// the Bundle default, and a missing req_id reads as 0.
			return new PickPostPositionOverlay(mapScreen, mapView, extras.getInt("req_id"),
					extras.containsKey("pre_lat") ? new Coord(extras.getDouble("pre_lat"), extras.getDouble("pre_lon")) : null);
		}
		// A missing service id reads as 0. The service is looked up before the last two branches,
		// which both use it.
		IService service = PushPluginController.instance().getServiceToId(extras.getLong(BasicMapScreen.EXTRA_KEY_SERVICE_ID));
		if (extras.containsKey("pushEvent")) {
			return new SingleEventOverlay(mapScreen, mapView, service == null ? null : service.getEvent(extras.getString("pushEvent")));
		}
		if (extras.getBoolean("showService")) {
			EventMapLegend legend = new EventMapLegend(mapScreen.getMapScreen());
			ChannelOverlay overlay = new ChannelOverlay(mapScreen, service, legend, mapView);
			// The overlay handles taps on the legend, and the legend becomes the screen's footer.
			legend.setOnClickListener(overlay);
			mapScreen.setContentFooter(legend);
			return overlay;
		}
		// No known key, so the screen gets no overlay.
		return null;
	}
}
