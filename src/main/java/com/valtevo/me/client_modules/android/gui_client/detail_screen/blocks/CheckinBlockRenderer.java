/*
 * Renders the check-in row for a place. The inflated layout has three panels: not logged in,
 * loading, and logged in. doUpdateAppearance picks one panel from the social controller's Facebook
 * state and the block's canCheckin value. In the other case it either shows the "you checked in"
 * text or the check-in button with its info button, then passes friend ids and the overall count
 * to updateSocialContent for avatars and counters. The check-in button opens CheckinScreen, the
 * login button asks the Activity to show a dialog, and the info button shows a toast. createLayout
 * must run before any update, because it assigns the avatar container that updateSocialContent
 * fills.
 */
package com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.CheckinScreen;
import com.valtevo.me.client_modules.android.tools.AqLog;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.ICheckinContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.social.ICheckinInfo;
import com.valtevo.me.client_modules.shared.gui.social.ISocialController;

import java.util.ArrayList;

public class CheckinBlockRenderer extends ASocialBlockRenderer {

	public CheckinBlockRenderer(Context c, DynamicListView list, ViewGroup rootView, ICheckinContentBlock checkinBlock, IPushEvent event) {
		// The superclass stores event and context, which the button handlers read later; block is
		// set before the layout is created so updates can see it.
		super(event, c, list);
		this.block = checkinBlock;
		setContentView(createLayout(c), rootView);
		// The lookup uses the view that setContentView has just installed.
		View infoButton = view.findViewById(ResourceTranslator.getWidgetId("no_checkin_info"));
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				noCheckinInfoClicked(v);
			}
		});
	}

	protected void noCheckinInfoClicked(View v) {
		// The toast uses the tapped view's context, so it does not depend on the context field
		// that cleanup sets to null.
		Context c = v.getContext();
		Toast.makeText(c, ResourceTranslator.getString(c, "too_far_away_to_checkin"), Toast.LENGTH_SHORT).show();
	}

	/**
	 * creates basic layout for checkin information box
	 * 
	 * @param c
	 * @return the inflated layout
	 */
	protected View createLayout(Context c) {
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View result = inflater.inflate(ResourceTranslator.getLayoutId("aq_row_checkin"), null);
		result.setOnClickListener(rowClickHandler);
		result.findViewById(ResourceTranslator.getWidgetId("row_checkin")).setOnClickListener(checkinButtonHandler);
		result.findViewById(ResourceTranslator.getWidgetId("row_login")).setOnClickListener(loginButtonHandler);
		// updateSocialContent clears this container and adds avatars to it, so it must be assigned
		// before the first update.
		this.friendAvatars = (LinearLayout) result.findViewById(ResourceTranslator.getWidgetId("row_avatar_container"));
		return result;
	}

	protected View.OnClickListener checkinButtonHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			/*
			 * check-in button handler changes activity to share screen
			 */
			if (event != null) {
				Intent checkinIntent = new Intent(context, CheckinScreen.class);
				checkinIntent.putExtra("serviceId", event.getSubscriptionId());
				checkinIntent.putExtra("startEvent", event.getID());
				((Activity) context).startActivity(checkinIntent);
			}
		}
	};

	protected View.OnClickListener loginButtonHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((Activity) context).showDialog(906);
		}
	};

	@Override
	public ICheckinContentBlock getBlock() {
		return ((ICheckinContentBlock) block);
	}

	@Override
	public void setContainerList(DynamicListView list) {
		super.setContainerList(list);
		// The row's appearance is refreshed as soon as it is placed in a list.
		updateAppearance();
	}

	@Override
	protected void doUpdateAppearance() {
		// Without a block there is nothing to show, so every view is left as it is.
		if (block == null) {
			return;
		}

		ISocialController socialCtrl = PushPluginController.instance().getSocialController();
		// Any Facebook state other than 2 shows only the not-logged-in panel and removes the row
		// click.
		if (socialCtrl.getStatus().getFacebookState() != 2) {
			(view.findViewById(ResourceTranslator.getWidgetId("row_content_not_logged_in"))).setVisibility(View.VISIBLE);
			(view.findViewById(ResourceTranslator.getWidgetId("row_content_logged_in"))).setVisibility(View.GONE);
			(view.findViewById(ResourceTranslator.getWidgetId("row_content_loading"))).setVisibility(View.GONE);
			view.setOnClickListener(null);
			postInvalidate();
		} else if (((ICheckinContentBlock) block).canCheckin() == 0) {
			// show loading state
			(view.findViewById(ResourceTranslator.getWidgetId("row_content_not_logged_in"))).setVisibility(View.GONE);
			(view.findViewById(ResourceTranslator.getWidgetId("row_content_logged_in"))).setVisibility(View.GONE);
			(view.findViewById(ResourceTranslator.getWidgetId("row_content_loading"))).setVisibility(View.VISIBLE);
			view.setOnClickListener(null);
			postInvalidate();
		} else {
			// A canCheckin of 1 shows the logged-in panel. Any other nonzero value hides the row,
			// but the button and social content below are still updated.
			if (((ICheckinContentBlock) block).canCheckin() == 1) {
				// place can be checked in
				(view.findViewById(ResourceTranslator.getWidgetId("row_content_not_logged_in"))).setVisibility(View.GONE);
				(view.findViewById(ResourceTranslator.getWidgetId("row_content_logged_in"))).setVisibility(View.VISIBLE);
				(view.findViewById(ResourceTranslator.getWidgetId("row_content_loading"))).setVisibility(View.GONE);
				view.setOnClickListener(rowClickHandler);
			} else {
				// there's nothing to check in on this place, hide this view
				hide();
				view.setOnClickListener(null);
			}

			Button checkinButton = (Button) view.findViewById(ResourceTranslator.getWidgetId("row_checkin"));
			View textYourCheckin = view.findViewById(ResourceTranslator.getWidgetId("row_ci_you"));
			// When isCheckedIn is 1, the button and the info button are hidden and the "you" text
			// is shown instead.
			if (getBlock().isCheckedIn() == 1) {
				// user already checked in place
				checkinButton.setVisibility(View.GONE);
				textYourCheckin.setVisibility(View.VISIBLE);
				(view.findViewById(ResourceTranslator.getWidgetId("no_checkin_info"))).setVisibility(View.GONE);
			} else {
				checkinButton.setVisibility(View.VISIBLE);
				textYourCheckin.setVisibility(View.GONE);
				// can only be checked-in if place is within reach
				boolean checkinPossible = getBlock().canCheckin() == 1;
				// if user is inside a perimeter, the checkin service might still not accept a
				// checkin at this moment
				boolean checkinEnabled = checkinPossible && getBlock().canCheckinNow();
				// Example: if canCheckin is 1 and canCheckinNow is false, the button is gone and
				// the info button is shown; if canCheckin is 2, both are gone. The button is
				// visible and enabled only when canCheckin is 1 and canCheckinNow is true.
				checkinButton.setEnabled(checkinEnabled);
				checkinButton.setVisibility((checkinEnabled ? View.VISIBLE : View.GONE));
				(view.findViewById(ResourceTranslator.getWidgetId("no_checkin_info")))
					.setVisibility((checkinPossible && !checkinEnabled ? View.VISIBLE : View.GONE));

				AqLog.d(this, "Checkin - possible: " + checkinPossible + ", available now: " + getBlock().canCheckinNow() + ", button enabled: "
					+ checkinEnabled);
			}

			/*
			 * social feedback
			 */
			ArrayList<String> friendIds = new ArrayList<String>();
			ICheckinInfo[] friendCheckinInfos = getBlock().getFriendCheckins();
			// A null or empty array leaves the list empty, so updateSocialContent clears the
			// avatars and shows zero friends.
			if (friendCheckinInfos != null && friendCheckinInfos.length > 0) {
				for (int i = 0; i < friendCheckinInfos.length; i++) {
					// Ids are kept in order and duplicates are passed through; updateSocialContent
					// counts each distinct id once.
					friendIds.add(friendCheckinInfos[i].getUserId());
				}
			}
			// Example: 3 distinct friend ids that are not the current user, with an overall count
			// of 7, give a friends text of 3 and an others text of 4.
			updateSocialContent(friendIds, getBlock().getOverallCheckinCount());

			// These two calls run only on this branch; the branches above call postInvalidate
			// themselves.
			setLayoutDirty();
			postInvalidate();
		}
	}

	@Override
	protected boolean shouldShowCurrentUserAvatar() {
		// When this is true, the current user's avatar is added first and takes one of the avatar
		// slots.
		return getBlock().isCheckedIn() == 1;
	}
	
	@Override
	protected void doCleanUp() {
		this.context = null;
		// The superclass cleanup also sets event and socialStatus to null, so the check-in button
		// does nothing afterwards.
		super.doCleanUp();
	}
}
