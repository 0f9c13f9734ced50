/*
 * Event row for favorites: it calls setDrawFavoritesStart(false) on the inherited renderer and
 * overrides drawReadBar to draw nothing, because a favorite has no read state to show.
 */
package com.valtevo.me.client_modules.android.social_location.ils.favorites;

import android.content.Context;
import android.graphics.Canvas;

import com.valtevo.me.client_modules.android.gui_client.vlist_screen.EventRow;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;

public class IlsFavoriteRow extends EventRow{

	public IlsFavoriteRow(Context c, DynamicListView parent) {
		super(c, parent);
		
		this.eventRenderer.setDrawFavoritesStart(false);
	}

	@Override
	protected void drawReadBar(Canvas c, int xOffset, int topY) {
		// favorites do not visualize their state, so nothing to do here...
	}
}
