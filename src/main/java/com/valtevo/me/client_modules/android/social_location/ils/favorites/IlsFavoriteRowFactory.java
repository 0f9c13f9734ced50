/*
 * Builds each favorites list row as an IlsFavoriteRow on a plain PluginColors.background fill and
 * attaches the given data, which IlsFavoriteListHandler later reads back as the tapped IPushEvent.
 */
package com.valtevo.me.client_modules.android.social_location.ils.favorites;

import android.content.Context;

import com.valtevo.me.client_modules.android.gui_client.vlist_screen.IRowFactory;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.widgets.ColorDrawable;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;

public class IlsFavoriteRowFactory implements IRowFactory{
	public IHandledRow createRow(Context c, final DynamicListView list, Object data) {
        final IlsFavoriteRow ret = new IlsFavoriteRow(c, list);
        ret.setBackground(new ColorDrawable(PluginColors.background));
        ret.setData(data);
        
        return ret;
	}
}
