/*
 * Each call makes a new EventRow with its own EventRenderer. It gives the row a plain
 * PluginColors.background drawable and then its data, which must be an IPushEvent because setData
 * casts it.
 */
package com.valtevo.me.client_modules.android.gui_client.vlist_screen;

import android.content.Context;

import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.widgets.ColorDrawable;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;

/**
 * Makes an {@link EventRow} for each event.
 */
public class EventRowFactory implements IRowFactory {

	@Override
	public IHandledRow createRow(Context context, DynamicListView list, Object data) {
		EventRow row = new EventRow(context, list);
		row.setBackground(new ColorDrawable(PluginColors.background));
		row.setData(data);
		return row;
	}
}
