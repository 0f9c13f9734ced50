/*
 * Shows the deck's promotion frame only while it holds child views and hides it with GONE
 * otherwise, so an empty frame takes no layout space.
 */
package com.valtevo.me.client_modules.android.gui_client.overview_screen;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Runs the promotion area of the deck while the deck is shown. The first commit names no source of
 * promotions, so the area stays empty and takes no room.
 */
public class PromoAreaController {

	private final FrameLayout promoArea;

	public PromoAreaController(Activity activity, FrameLayout promoArea) {
		this.promoArea = promoArea;
	}

	public void start() {
		// A null frame is accepted and ignored.
		if (promoArea != null) {
			promoArea.setVisibility(promoArea.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	public void stop() {
	}
}
