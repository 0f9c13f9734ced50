/*
 * Static switchboard of feature flags and hooks that the rest of the plugin reads. Flags and
 * arrays are public, non-final statics, so a build can change them before the screens read them.
 * The four hooks are private and exposed only through getters. Nothing in this class reassigns
 * them, so the getters return the initial objects declared here.
 */
package com.valtevo.me.client_modules.android.plugin.options;

import android.app.Activity;
import android.view.Menu;

import com.valtevo.me.client_modules.android.plugin.IFooter;
import com.valtevo.me.client_modules.android.plugin.IFooterFactory;
import com.valtevo.me.client_modules.android.plugin.IHeader;
import com.valtevo.me.client_modules.android.plugin.IHeaderFactory;
import com.valtevo.me.client_modules.android.plugin.IMenuDecorator;
import com.valtevo.me.client_modules.android.plugin.IPluginActivityCallbackReceiver;
import com.valtevo.me.client_modules.android.social_location.header.SocialLocationHeader;

/**
 * What this build of the plugin offers. The defaults are those of the social location client:
 * header with status icons, no footer, no extra menu items and no callback receiver.
 */
public class PluginOptions {

	/**
	 * Like the other flags, this one is read wherever the feature is offered; its default is on.
	 */
	public static boolean ALLOW_NOTIFICATIONS = true;
	/** Stops the backend when no screen is in the foreground and it recommends a shutdown. */
	public static boolean AUTO_STOP_BACKEND = true;
	public static boolean SHOW_VALTEVO_HELP = true;
	public static boolean ALLOW_VALTEVO_LOGIN = true;
	public static boolean SHOW_SERVICES_SCREEN = true;
	public static boolean ENABLE_LOCAL_WALL = true;
	public static boolean ENABLE_MARK_COMMENT_AS_SPAM = true;
	public static boolean ENABLE_COMPASS = true;
	/**
	 * Off by default, together with a null ALIEN_REGISTRATION_NAME.
	 */
	public static boolean USE_ALIEN_REGISTRATION = false;
	public static String ALIEN_REGISTRATION_NAME = null;
	public static boolean SHOW_VALTEVO_EULA = true;
	public static boolean SHOW_UPDATE_DIALOG = true;
	public static boolean SHOW_OFF_OPTION = true;
	public static boolean SHOW_FIRST_START_DIALOG = true;
	public static boolean SHOW_FACEBOOK_LOGOUT_ON_MAINDECK = true;
	/**
	 * Both powered-by flags default to off.
	 */
	public static boolean POWERED_BY_VALTEVO_SUBLINE = false;
	public static boolean POWERED_BY_VALTEVO_INSET = false;
	public static boolean ENABLE_WIDGET = true;
	/**
	 * Off by default, unlike most feature switches here.
	 */
	public static boolean ENABLE_POSITION_SIMULATOR = false;
	public static boolean ENABLE_MY_PROFILE = true;
	public static boolean ENABLE_FRIENDS_PAGE = true;
	public static boolean ENABLE_FAVORITES_PAGE = true;
	public static boolean ENABLE_FACEBOOK = true;

	/** Deck index of the first channel page: favorites and the social page come before it. */
	public static int PAGE_INDEX_CHANNELS = 2;
	/** Starts between two rating prompts; -1 never prompts. */
	public static int NUMBER_OF_STARTS_UNTIL_RATING = 10;

	/**
	 * Channels with one of these tags get no button on the deck (nor a place in the store's lists):
	 * the favorites, the wall and the friends have deck pages of their own.
	 */
	public static String[] CHANNEL_IGNORE_TAGS = new String[] { "favs", "wall", "friends" };
	/** Channels whose subscription the backend keeps up to date. */
	public static long[] UPDATE_SUBSCRIBED_CHANNELS = new long[] {};

	/**
	 * Null by default, so anything that dispatches through getCallbackReceiver has to handle a
	 * null receiver.
	 */
	private static IPluginActivityCallbackReceiver callbackReceiver = null;

	private static IHeaderFactory headerFactory = new IHeaderFactory() {
		@Override
		public IHeader createHeader(Activity a) {
			// A new header is built for each call and bound to the requesting activity.
			return new SocialLocationHeader(a);
		}
	};

	private static IFooterFactory footerFactory = new IFooterFactory() {
		@Override
		public IFooter createFooter(Activity a) {
			// Always null, so by default no screen gets a footer object.
			return null;
		}
	};

	/**
	 * Both hooks are empty, so the screens' menus keep only their own items.
	 */
	private static IMenuDecorator menuDecorator = new IMenuDecorator() {
		@Override
		public void preAddMenuItems(Menu menu, Activity a) {
		}

		@Override
		public void postAddMenuItems(Menu menu, Activity a) {
		}
	};

	/**
	 * Each getter hands out the shared static instance, not a copy.
	 */
	public static IPluginActivityCallbackReceiver getCallbackReceiver() {
		return callbackReceiver;
	}

	public static IHeaderFactory getHeaderFactory() {
		return headerFactory;
	}

	public static IFooterFactory getFooterFactory() {
		return footerFactory;
	}

	public static IMenuDecorator getMenuDecorator() {
		return menuDecorator;
	}
}
