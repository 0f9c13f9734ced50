/*
 * Plug-in point for the map screen: isResponsible selects this factory from the start extras.
 * createOverlay inflates the footer, installs it on the screen and wires its two buttons, the map
 * view and the start mode into a new IlsOverlay.
 */
package com.valtevo.me.client_modules.android.social_location.ils.map2;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay;
import com.valtevo.me.client_modules.android.gui_client.map_screen.BasicMapScreen;
import com.valtevo.me.client_modules.android.gui_client.map_screen.IMapOverlayFactory;
import com.valtevo.me.client_modules.android.gui_client.map_screen.IMapView;

/**
 * Makes the location picker's overlay for map screens started with the extra "ilsOverlay" =
 * true, starting in the mode "ilsMapStartType" (0, the user's
 * position, if absent), with the Attach and Cancel buttons under the map.
 */
public class IlsOverlayFactory implements IMapOverlayFactory {

  public static final String EXTRA_KEY_ILS_OVERLAY = "ilsOverlay";
  public static final String EXTRA_KEY_START_TYPE = "ilsMapStartType";

  public boolean isResponsible(Bundle extras) {
    // getBoolean gives false when the key is absent, so only an explicit true claims the screen.
    return extras.getBoolean(EXTRA_KEY_ILS_OVERLAY);
  }

  public ABasicOverlay createOverlay(BasicMapScreen mapScreen, IMapView mapView, Bundle extras) {
    // Inflated without a parent; the layout and widget ids are looked up by name through
    // ResourceTranslator.
    View footer = mapScreen.getMapScreen().getLayoutInflater().inflate(ResourceTranslator.getLayoutId("sl_ils_footer"), null);
    Button attach = (Button) footer.findViewById(ResourceTranslator.getWidgetId("ils_attach"));
    Button cancel = (Button) footer.findViewById(ResourceTranslator.getWidgetId("ils_cancel"));
    // The footer is installed before the overlay is created around its buttons.
    mapScreen.setContentFooter(footer);
    IlsOverlay overlay = new IlsOverlay(mapScreen, cancel, attach, mapView);
    // Read as a byte, so the start type must have been stored with putByte; Bundle's typed getter
    // returns the default for a value of another type.
    overlay.setStartMode(extras.getByte(EXTRA_KEY_START_TYPE, (byte) 0));
    return overlay;
  }
}
