/*
 * Claims map-screen requests whose extras hold the route-event key and builds a routing overlay
 * for them. The target comes from the latitude and longitude doubles and the name string in the
 * extras. The legend is created first, handed to the overlay, given the overlay as its click
 * listener and set as the screen's content footer.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen_impl;

import android.os.Bundle;

import com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay;
import com.valtevo.me.client_modules.android.gui_client.map_screen.BasicMapScreen;
import com.valtevo.me.client_modules.android.gui_client.map_screen.IMapOverlayFactory;
import com.valtevo.me.client_modules.android.gui_client.map_screen.IMapView;
import com.valtevo.trax.shared.shape.Coord;

/**
 * Overlay factory for network based routing
 */
public class VerizonRoutingOverlayFactory implements IMapOverlayFactory {
  
  /** The extras constant: route event object identifier. */
  public static final String EXTRA_KEY_ROUTE_TO_EVENT = "routeEvent";

  /** The extras constant: the target latitude. */
  public static final String EXTRA_KEY_LAT = "tlat";

  /** The extras constant: the target longitude. */
  public static final String EXTRA_KEY_LON = "tlon";

  /** The extras constant: the target name. */
  public static final String EXTRA_KEY_TARGET_NAME = "tname";

  public boolean isResponsible(Bundle extras) {
    // Only the presence of the key matters; its value is not read here.
    return extras.containsKey(EXTRA_KEY_ROUTE_TO_EVENT);
  }

  public ABasicOverlay createOverlay(BasicMapScreen mapScreen, IMapView mapView, Bundle extras) {
    Coord target = new Coord();
    // Bundle.getDouble returns 0.0 for a missing key, so a missing latitude or longitude becomes
    // 0.
    target.setLat(extras.getDouble(EXTRA_KEY_LAT));
    target.setLon(extras.getDouble(EXTRA_KEY_LON));

    VerizonRouteMapLegend legend = new VerizonRouteMapLegend(mapView.getContext());
    VerizonRoutingOverlay ret = new VerizonRoutingOverlay(mapScreen, target, extras.getString(EXTRA_KEY_TARGET_NAME), legend, mapView);
    legend.setOnClickListener(ret);
    mapScreen.setContentFooter(legend);

    return ret;
  }
}
