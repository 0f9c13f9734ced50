/*
 * Puts the events of the channel tagged "wall" on a page of the overview deck, giving AChannelPage
 * a localized page name and that tag.
 */
package com.valtevo.me.client_modules.android.gui_client.overview_screen.social_page;

import android.content.Context;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.AChannelPage;

/**
 * The deck page of the local wall: the events of the channel tagged "wall".
 */
public class SocialPage extends AChannelPage {

	public SocialPage(Context context) {
		// The page name is looked up as the string resource social_page_name through
		// ResourceTranslator, using this context.
		super(context, ResourceTranslator.getString(context, "social_page_name"));
	}

	@Override
	protected String getPageTag() {
		return "wall";
	}
}
