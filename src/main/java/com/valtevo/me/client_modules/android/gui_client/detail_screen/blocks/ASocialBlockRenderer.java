package com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.tools.AqLog;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.ILoadedPicture;
import com.valtevo.me.client_modules.shared.gui.IPictureChangedListener;
import com.valtevo.me.client_modules.shared.gui.IPluginController;
import com.valtevo.me.client_modules.shared.gui.IPositionUpdateListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.social.IContact;
import com.valtevo.me.client_modules.shared.gui.social.ISocialStateListener;
import com.valtevo.me.client_modules.shared.gui.social.ISocialStatus;
import com.valtevo.trax.shared.shape.Coord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Base for detail rows that show friend avatars and "friends / others" counts. Picture,
 * social-state and position callbacks all lead to a redraw. Subclasses must set friendAvatars and
 * view before updateSocialContent runs.
 */
public abstract class ASocialBlockRenderer extends ABaseBlockRenderer
        implements IPictureChangedListener, ISocialStateListener, IPositionUpdateListener {
	
	protected static final int AVATAR_SIZE = 40;
	
	protected static final int AVATAR_PADDING = 4;
	
	protected static final int USER_AVATAR_PADDING = 8;
	
	protected static final int MAX_AVATAR_IMAGE_COUNT = 5;
	
	protected LinearLayout friendAvatars;
	
	protected int otherCount;
	
	protected ArrayList<String> friendsData;
	
	protected ISocialStatus socialStatus;
	
	protected Set<String> uniqueFriends = new HashSet<String>();
	
	protected IPushEvent event;
	
	protected Context context;

	protected abstract boolean shouldShowCurrentUserAvatar();
	
	public ASocialBlockRenderer(IPushEvent event, Context c, DynamicListView list) {
		this.event = event;
		this.context = c;
	}

	/**
	 * Updates content dealing with social feedback.
	 */
	protected void updateSocialContent(ArrayList<String> friendCheckins, int overallCount) {

		final Resources res = context.getResources();
		int avatarImageCount = MAX_AVATAR_IMAGE_COUNT;

		otherCount = overallCount;
		friendsData = friendCheckins;

		// Clears old avatars so repeated updates don't stack images in the container.
		friendAvatars.removeAllViews();

		/*
		 * add small image of current fb user
		 */
		if(shouldShowCurrentUserAvatar()) {
			// The current user takes one of the MAX_AVATAR_IMAGE_COUNT slots, leaving 4 for
			// friends.
			addAvatarImageView(friendAvatars, getCurrentFbUserId());
			avatarImageCount--;
		}

		/*
		 * add small images of first facebook checked-in friends
		 */
		if (friendCheckins != null) {
			// The set is rebuilt on every call, so its size always reflects only this friend list.
			uniqueFriends.clear();
			for (int i = 0; i < friendCheckins.size(); i++) {
				// make sure that we don't catch the current fb user
				if (!isCurrentFBUser(friendCheckins.get(i))) {
					// add returns false for an id already seen, so a repeated id adds no avatar.
					boolean wasAdded = uniqueFriends.add(friendCheckins.get(i));
					// break, if avatar image container is full
					if (uniqueFriends.size() >= avatarImageCount) {
						break;
					}
					// only add avatar, if the person wasn't added already (prevent duplicates)
					if (wasAdded) {
						addAvatarImageView(friendAvatars, friendCheckins.get(i));
					}
				}
			}
		}

		// friend text
		otherCount = Math.max(0, otherCount - uniqueFriends.size());
		// Others are the overall count minus the unique friends, never below 0. For example, 10
		// overall with 3 friends gives 7, and 2 overall with 3 friends gives 0. The plural form is
		// chosen by the count, then String.format puts the number in.
		String friendsString = res.getQuantityString(ResourceTranslator.getPluralId("details_row_checkin_friends"), uniqueFriends.size());
		friendsString = String.format(friendsString, uniqueFriends.size());
		((TextView) view.findViewById(ResourceTranslator.getWidgetId("row_ci_friends"))).setText(friendsString);
		// others text
		String othersString = res.getQuantityString(ResourceTranslator.getPluralId("details_row_checkin_others"), otherCount);
		othersString = String.format(othersString, otherCount);
		((TextView) view.findViewById(ResourceTranslator.getWidgetId("row_ci_others"))).setText(othersString);

		setLayoutDirty();
	}

	/**
	 * Looked up on each call, so a change of local contact is picked up at once.
	 */
	private String getCurrentFbUserId() {
		IPluginController ppc = PushPluginController.instance();
		return ppc.getSocialController().getLocalFbContact().getID();
	}

	/**
	 * Adds the ImageView of the given Facebook ID to the avatar container. This method also
	 * registers itself as listener for the loaded picture stored in the 'ppc'.
	 * 
	 * @param friendAvatars
	 *            the container group, where the avatars of the checked-in friends will be added
	 * @param friendId
	 *            the Facebook ID of the user
	 * @return
	 *         true, when the corresponding contact is found and added, false otherwise
	 */
	protected boolean addAvatarImageView(LinearLayout friendAvatars, String friendId) {
		IPluginController ppc = PushPluginController.instance();
		IContact contact = ppc.getSocialController().getContactByID(friendId);
		// An id with no known contact, or one whose picture is not known yet, adds nothing and
		// returns false.
		if (contact != null && contact.getPictureUrl() != null) {
			ImageView result = new ImageView(context);
			/*
			 * size and padding of the ImageView depend on whether the given friendId is the current
			 * fb user or one of his friends
			 */
			if (isCurrentFBUser(friendId)) {
				// The width adds the right padding, so the image itself stays AVATAR_SIZE square.
				// The current user gets USER_AVATAR_PADDING (8) and friends get AVATAR_PADDING
				// (4). Both values go through GuiSettings.getDDP.
				result.setLayoutParams(new LinearLayout.LayoutParams(GuiSettings.getDDP(AVATAR_SIZE + USER_AVATAR_PADDING), GuiSettings
					.getDDP(AVATAR_SIZE)));
				result.setPadding(0, 0, GuiSettings.getDDP(USER_AVATAR_PADDING), 0);
				friendAvatars.addView(result);
			} else {
				result.setLayoutParams(new LinearLayout.LayoutParams(GuiSettings.getDDP(AVATAR_SIZE + AVATAR_PADDING), GuiSettings
					.getDDP(AVATAR_SIZE)));
				result.setPadding(0, 0, GuiSettings.getDDP(AVATAR_PADDING), 0);
				friendAvatars.addView(result);
			}
			/*
			 * inject the Facebook pictureUrl to the image view to be able to identify associating
			 * images on async. picture updates
			 */
			final String url = contact.getPictureUrl();
			// pictureChanged finds the view by this tag. If two avatars share a URL,
			// findViewWithTag returns only the first one.
			result.setTag(url);
			AqLog.d(this, "adding friend avatar: " + url);
			/*
			 * register as listener at the picture controller
			 */
			ILoadedPicture avatarPic = ppc.getPictureController().getPicture(url, this);
			/* this simulates a direct view on the picture */
			if (avatarPic.hasFinishedLoading()) {
				// A picture that has already loaded is applied here directly, since the listener
				// callback may not come for it.
				pictureChanged(avatarPic);
			}

			return true;
		}
		return false;
	}

	private boolean isCurrentFBUser(String fbId) {
		return getCurrentFbUserId().equals(fbId);
	}
	
	@Override
	protected void doCleanUp() {
		context = null;
		event = null;
		socialStatus = null;

	}
	
	@Override
	public void pictureChanged(ILoadedPicture picture) {
		// Before the layout sets friendAvatars, nothing happens and the listener stays registered.
		View avatarView = friendAvatars;
		if (avatarView != null) {
			final ImageView avatar = (ImageView) avatarView.findViewWithTag(picture.getUrl());
			if (avatar != null && containerList != null) {
				// The bitmap is set through runInUiThread, because this callback can arrive from
				// the picture loader's thread.
				containerList.runInUiThread(new Runnable() {
					public void run() {
						avatar.setImageBitmap((Bitmap) picture.picture());
						ASocialBlockRenderer.this.postInvalidate();
					}
				});
			}
			// The listener is removed after the first delivery, even when no view with this URL
			// was found.
			picture.removePictureChangedListener(this);
			setLayoutDirty();
			postInvalidate();
		}
	}
	
	@Override
	public void socialStateChanged(ISocialStatus newStatus) {
		updateAppearanceOnUiThread();
		socialStatus = newStatus;
	}
	
	@Override
	public void handlePositionUpdate(Coord newPosition) {
		updateAppearanceOnUiThread();
	}

	private void updateAppearanceOnUiThread() {
		if (containerList != null) {
			containerList.runInUiThread(updateAppearanceRunnable);
		}
	}
	
	@Override
	public void onPause() {
		// Listeners are removed before the base pause and added after the base resume, so no
		// callbacks arrive while paused.
		PushPluginController.instance().removePositionUpdateListener(this);
		PushPluginController.instance().getSocialController().removeStatusListener(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		PushPluginController.instance().addPositionUpdateListener(this);
		PushPluginController.instance().getSocialController().addStatusListener(this);
		// Refreshes any state that changed while the listeners were removed.
		updateAppearance();
	}
	
	/**
	 * One Runnable instance is reused for every redraw request.
	 */
	private Runnable updateAppearanceRunnable = new Runnable() {
		public void run() {
			updateAppearance();
		}
	};
}
