/*
 * Loads the routing icons for maneuvers from the app's respak.zip, through the Android context
 * held by an NBIContext.
 */
package com.alvatec.map.android;

import android.graphics.Bitmap;

import com.alvatec.common.NBIContext;

import zendelia.AssetBitmapLoader;
import zendelia.ContextWrapper;

/**
 * Helpers for showing routes.
 */
public final class MapUtils {

    private MapUtils() {
    }

    /**
     * The icon of a maneuver (Maneuver.getRoutingIcon()), from routing_icons/ in respak.zip; null
     * when there is none.
     */
    public static Bitmap getRoutingIconImage(NBIContext context, String icon) {
        if (icon == null) {
            return null;
        }
        // Lowercases the name and adds .png, so an icon named Left loads left.png. The context
        // must not be destroyed, since its internal object is cast and used. A new loader is made
        // on every call.
        return new AssetBitmapLoader(((ContextWrapper) context.getInternalObject()).getContext(), "respak.zip")
                .loadRoutingIcon(icon.toLowerCase() + ".png");
    }
}
