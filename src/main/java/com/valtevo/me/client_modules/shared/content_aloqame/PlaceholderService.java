/*
 * Written and loaded like any Service but under its own type short; the controller's
 * findPlaceholder matches it by feed ID when the server's service arrives.
 */
package com.valtevo.me.client_modules.shared.content_aloqame;

/**
 * Stands on the deck for a channel being subscribed, until the server's service with this feed ID
 * replaces it.
 */
public class PlaceholderService extends Service {

    /** the type short of a stored placeholder, so that it is loaded back as one */
    public static final short STORAGE_TYPE_PLACEHOLDER = 2;

    public PlaceholderService(ValtevoMeContentController cc, long feedID) {
        // The feed ID doubles as the channel ID, and setFeedID sets the value findPlaceholder
        // compares.
        super(feedID, cc);
        setFeedID(feedID);
    }

    protected short getStorageType() {
        return STORAGE_TYPE_PLACEHOLDER;
    }

    /** not a subscription of the server yet */
    public boolean isCurrentlyRequired(boolean sleeping) {
        return false;
    }
}
