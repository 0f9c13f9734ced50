/*
 * Immutable holder of the id of a friend who checked in. SocialEventInfo registers a contact for
 * this id with the Facebook id type.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.gui.social.ICheckinInfo;

/**
 * A friend's check-in at an event, as the wall server lists it with the event's social info.
 */
public class FriendCheckin implements ICheckinInfo {

    private final String userId;

    public FriendCheckin(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
