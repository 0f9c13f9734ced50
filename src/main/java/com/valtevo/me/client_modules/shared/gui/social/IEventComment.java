/*
 * One comment on an event: who wrote it, the text, and when it was written.
 */
package com.valtevo.me.client_modules.shared.gui.social;

/**
 * A comment on an event.
 */
public interface IEventComment {

    /** ID of the comment's author */
    public String getFromID();

    public String getMessage();

    /** UTC millis */
    public long getTimeStamp();
}
