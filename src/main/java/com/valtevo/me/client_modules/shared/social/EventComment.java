/*
 * Immutable value for one comment: its id, the author id with the author's login id type, the text
 * and the time stamp. SocialEventInfo orders and merges comments by time stamp and id, and uses
 * the author id and type to register unknown contacts.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.shared.gui.social.IEventComment;

/**
 * A comment on an event as the wall server lists it. The login id type tells whether the author id
 * is a Valtevo user name (1) or a Facebook id (2).
 */
public class EventComment implements IEventComment {

    /**
     * Merging and removal in SocialEventInfo compare comments by this id.
     */
    private final String id;
    private final String fromID;
    private final byte loginIdType;
    private final String message;
    private final long timeStamp;

    public EventComment(String id, String fromID, byte loginIdType, String message, long timeStamp) {
        this.id = id;
        this.fromID = fromID;
        this.loginIdType = loginIdType;
        this.message = message;
        this.timeStamp = timeStamp;
    }

    public String getID() {
        return id;
    }

    public String getFromID() {
        return fromID;
    }

    public byte getLoginIdType() {
        return loginIdType;
    }

    public String getMessage() {
        return message;
    }

    /** UTC millis */
    public long getTimeStamp() {
        return timeStamp;
    }
}
