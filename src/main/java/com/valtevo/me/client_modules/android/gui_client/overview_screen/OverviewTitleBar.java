/*
 * Bold, centred title view over a bundle's deck, coloured from PluginColors, that shows the
 * bundle's name.
 */
package com.valtevo.me.client_modules.android.gui_client.overview_screen;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.shared.gui.content.IService;

/**
 * The title line over the deck of a bundle: the name of the bundle service whose children the
 * deck shows.
 */
public class OverviewTitleBar extends TextView {

	public OverviewTitleBar(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(PluginColors.listscreen_Headline);
		setBackgroundColor(PluginColors.background);
		// Equal padding on every side, six units through GuiSettings.getDDP.
		int padding = GuiSettings.getDDP(6);
		setPadding(padding, padding, padding, padding);
	}

	public void setBundleService(IService bundle) {
		// A null bundle clears the title.
		setText(bundle == null ? "" : bundle.getName());
	}

	public void cleanUp() {
		setText("");
	}
}
