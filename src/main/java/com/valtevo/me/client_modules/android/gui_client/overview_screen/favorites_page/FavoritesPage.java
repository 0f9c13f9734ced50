/*
 * Builds the favorites page of the deck on top of AChannelPage: it supplies the page title from
 * StringProvider, the tag "favs" and a list handler. The handler draws events with EventRowFactory
 * and changes only the text shown when the list is empty.
 */
package com.valtevo.me.client_modules.android.gui_client.overview_screen.favorites_page;

import android.content.Context;

import com.valtevo.me.client_modules.android.gui_client.overview_screen.AChannelPage;
import com.valtevo.me.client_modules.android.gui_client.vlist_screen.EventRowFactory;
import com.valtevo.me.client_modules.android.gui_client.vlist_screen.ResultListHandler;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.shared.StringProvider;

/**
 * The deck page of the user's favorite events: the favorites channel, tagged "favs".
 */
public class FavoritesPage extends AChannelPage {

	public FavoritesPage(Context context) {
		// The title is looked up by its StringProvider id.
		super(context, StringProvider.instance().getString((short) 203));
	}

	@Override
	protected String getPageTag() {
		return "favs";
	}

	@Override
	protected ResultListHandler buildResultListHandler(Context context, DynamicListView list) {
		// An anonymous subclass, so that only the empty-list text differs from the default
		// handler.
		return new ResultListHandler(context, list, new EventRowFactory()) {
			@Override
			protected String getEmptyMessage() {
				return StringProvider.instance().getString((short) 114);
			}
		};
	}
}
