package com.valtevo.me.client_modules.shared.content_aloqame;

/**
 * Stands on the deck for a channel being subscribed, until the server's service with this feed ID
 * replaces it.
 */
public class PlaceholderService extends Service {

    public PlaceholderService(ValtevoMeContentController cc, long feedID) {
        super(feedID, cc);
        setFeedID(feedID);
    }

    /** not a subscription of the server yet */
    public boolean isCurrentlyRequired(boolean sleeping) {
        return false;
    }
}
