/*
 * Turns the table of drawable names into an array of decoded bitmaps whose index is the icon
 * number, leaving slots without a name null.
 */
package com.valtevo.me.client_modules.android.gui_client.picture_packages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;

/**
 * Builds the icon set of ActionIconProvider: the index is the icon number that actions name
 * (2 details, 3 map, 4 call, 5 message; 0 and 1 stand for "default" and "none" and have no
 * picture).
 */
public class DefaultActionIconSetFactory {

	private static final String[] ICON_NAMES = new String[] { null, null, "aq_action_details",
			"aq_action_map", "aq_action_call", "aq_action_message" };

	public Object[] buildActionIconSet(Context ctx) {
		// ResourceTranslator is initialized with this context before getDrawableId, which is
		// called below without one.
		ResourceTranslator.initExplicitly(ctx);
		// The array always has ICON_NAMES.length slots, so an icon number indexes it directly.
		Object[] icons = new Object[ICON_NAMES.length];
		for (int i = 0; i < ICON_NAMES.length; i++) {
			if (ICON_NAMES[i] != null) {
				Bitmap icon = BitmapFactory.decodeResource(ctx.getResources(),
						ResourceTranslator.getDrawableId(ICON_NAMES[i]));
				icons[i] = icon;
			}
		}
		return icons;
	}
}
