/*
 * Feeds a list view with friend rows for one event. repopulate stores the event, and
 * getCurrentData turns it into check-in or attend records depending on the showCheckins flag. The
 * row factory wraps each record in a FriendCheckinRow. Nothing is paged: the whole list comes from
 * the event in one build. A tapped row's record is read back to find the user whose page is
 * opened.
 */
package com.valtevo.me.client_modules.android.gui_client.detail_screen;

import android.content.Context;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.friends_page.FriendCheckinRow;
import com.valtevo.me.client_modules.android.gui_client.social.FacebookUtils;
import com.valtevo.me.client_modules.android.gui_client.vlist_screen.IRowFactory;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.widgets.AListHandler;
import com.valtevo.me.client_modules.android.widgets.ColorDrawable;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.shared.gui.content.IContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IEventContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.social.IAttendInfo;
import com.valtevo.me.client_modules.shared.gui.social.ICheckinInfo;

import java.util.ArrayList;

/**
 * The friends of the check-ins list: those who checked in at the event, or, without check-ins,
 * those who attend it. A click opens the friend's Facebook page.
 */
public class CheckinListHandler extends AListHandler {

	/**
	 * Context for row creation, strings and the user page opened on click.
	 */
	private final CheckinsListScreen screen;
	private IPushEvent event;
	/**
	 * Read only when the data is rebuilt, so it must be set before repopulate to take effect.
	 */
	private boolean showCheckins;

	public CheckinListHandler(final CheckinsListScreen screen, DynamicListView listView) {
		// Every row is a FriendCheckinRow carrying one record, which is what onClicked casts back
		// to.
		super(screen, listView, new IRowFactory() {
			public IHandledRow createRow(Context context, DynamicListView list, Object data) {
				FriendCheckinRow row = new FriendCheckinRow(screen, list);
				row.setData(data);
				row.setBackground(new ColorDrawable(PluginColors.background));
				return row;
			}
		});
		this.screen = screen;
	}

	public void setShowCheckins(boolean showCheckins) {
		this.showCheckins = showCheckins;
	}

	public void repopulate(IPushEvent nuEvent) {
		event = nuEvent;
		repopulateView(false);
	}

	@Override
	protected ArrayList<Object> getCurrentData() {
		ArrayList<Object> ret = new ArrayList<Object>();
		// Even in attend mode, an event without social info yields an empty list, although attends
		// come from the content blocks.
		if (event == null || event.getSocialInfo() == null) {
			return ret;
		}
		if (showCheckins) {
			ICheckinInfo[] checkins = event.getSocialInfo().getFriendCheckins();
			for (int i = 0; checkins != null && i < checkins.length; i++) {
				ret.add(checkins[i]);
			}
		} else {
			// Attends of every event content block are joined in block order; other block kinds
			// and null arrays are skipped.
			IContentBlock[] blocks = event.getContent();
			for (int i = 0; blocks != null && i < blocks.length; i++) {
				if (blocks[i] instanceof IEventContentBlock) {
					IAttendInfo[] attends = ((IEventContentBlock) blocks[i]).getFriendAttendInfos();
					for (int j = 0; attends != null && j < attends.length; j++) {
						ret.add(attends[j]);
					}
				}
			}
		}
		return ret;
	}

	@Override
	protected String getEmptyMessage() {
		return ResourceTranslator.getString(screen, "no_friend_checkins");
	}

	@Override
	protected boolean canLoadMoreElements() {
		// The list is complete after one build, so the paging hooks below do nothing.
		return false;
	}

	@Override
	protected Object getMoreElementsTriggerTag() {
		return null;
	}

	@Override
	protected void loadMoreElements(Object tag) {
	}

	public void onClicked(IDynamicListRow clickedRow) {
		Object data = ((FriendCheckinRow) clickedRow).getData();
		// Records are check-ins or, in attend mode, attend infos, so anything that is not a
		// check-in is taken as an attend info.
		String userId = data instanceof ICheckinInfo ? ((ICheckinInfo) data).getUserId()
				: ((IAttendInfo) data).getUserId();
		FacebookUtils.showFacebookUserPage(screen, userId);
	}
}
