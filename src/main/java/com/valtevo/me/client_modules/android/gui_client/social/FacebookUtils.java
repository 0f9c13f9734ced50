/*
 * Builds a profile page address from a user id and hands it to whichever activity handles viewing
 * it.
 */
package com.valtevo.me.client_modules.android.gui_client.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Facebook helpers of the GUI.
 */
public class FacebookUtils {

    /** base of a Facebook user's profile page, which the device's browser opens */
    private static final String PROFILE_URL = "http://www.facebook.com/profile.php?id=";

    /** opens the Facebook profile page of the user in the device's browser */
    public static void showFacebookUserPage(Activity activity, String facebookUserId) {
        // A null id is appended as the text "null"; startActivity throws ActivityNotFoundException
        // when no activity can view the URI.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PROFILE_URL + facebookUserId)));
    }
}
