/*
 * Shows the friends' check-ins as a deck page: AChannelPage is given the title and the tag
 * "friends", and a FriendsListHandler. That handler makes a FriendCheckinRow for each item and
 * sorts the data it gets from its superclass on each fetch. The page's sort methods flip the
 * handler's flag and repopulate the list, so a new order appears at once.
 */
package com.valtevo.me.client_modules.android.gui_client.overview_screen.friends_page;

import android.app.Activity;
import android.content.Context;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.AChannelPage;
import com.valtevo.me.client_modules.android.gui_client.vlist_screen.IRowFactory;
import com.valtevo.me.client_modules.android.gui_client.vlist_screen.ResultListHandler;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.widgets.ColorDrawable;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The deck page of the friends' check-ins: the channel tagged "friends", one
 * {@link FriendCheckinRow} per check-in, sorted by the friends' names or by time, newest first.
 */
public class FriendsPage extends AChannelPage {

	/**
	 * Set in buildResultListHandler. It has no initializer, so a value set during the superclass
	 * constructor is not overwritten with null afterwards.
	 */
	private FriendsListHandler friendsHandler;

	public FriendsPage(Context context) {
		super(context, ResourceTranslator.getString(context, "friends_page_name"));
	}

	@Override
	protected String getPageTag() {
		return "friends";
	}

	@Override
	protected ResultListHandler buildResultListHandler(Context context, DynamicListView list) {
		// Runs within AChannelPage's constructor, before this class's field initializers.
		friendsHandler = new FriendsListHandler(context, list);
		return friendsHandler;
	}

	public void sortByName() {
		// friendsHandler must already be built; the list redraws in the new order straight away.
		friendsHandler.setSortedByName(true);
	}

	public void sortByTime() {
		friendsHandler.setSortedByName(false);
	}

	public boolean sortedByName() {
		return friendsHandler.sortedByName;
	}

	/**
	 * @return true if there is something to sort: two check-ins or more.
	 */
	public boolean showFooter() {
		// A null service or one with a single check-in has nothing to sort.
		return service != null && service.getEvents().length > 1;
	}

	private static class FriendsListHandler extends ResultListHandler {
		/**
		 * By default the list is ordered by time, newest first.
		 */
		private boolean sortedByName = false;

		FriendsListHandler(final Context context, DynamicListView list) {
			super(context, list, new IRowFactory() {
				@Override
				public IHandledRow createRow(Context c, DynamicListView l, Object data) {
					// Relies on the context being an Activity; any other Context throws a
					// ClassCastException.
					FriendCheckinRow row = new FriendCheckinRow((Activity) c, l);
					row.setBackground(new ColorDrawable(PluginColors.background));
					row.setData(data);
					return row;
				}
			});
		}

		void setSortedByName(boolean byName) {
			sortedByName = byName;
			// Fetches and draws the list again, so getCurrentData sorts with the new flag.
			repopulateView(false);
		}

		@Override
		protected ArrayList<Object> getCurrentData() {
			// Sorts the list that the superclass returns in place, each time the data is fetched.
			ArrayList<Object> checkins = super.getCurrentData();
			Collections.sort(checkins, new Comparator<Object>() {
				@Override
				public int compare(Object a, Object b) {
					// Every item must be an IPushEvent; anything else throws a ClassCastException.
					IPushEvent ea = (IPushEvent) a;
					IPushEvent eb = (IPushEvent) b;
					if (sortedByName) {
						// Case is ignored, so "anna" comes before "Bob".
						return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(ea.getHeadline()), String
						    .valueOf(eb.getHeadline()));
					}
					// The arguments are swapped to sort newest first: with a at 100 and b at 200
					// the result is 1, so b comes before a.
					return Long.compare(eb.getReceptionDate(), ea.getReceptionDate());
				}
			});
			return checkins;
		}
	}
}
