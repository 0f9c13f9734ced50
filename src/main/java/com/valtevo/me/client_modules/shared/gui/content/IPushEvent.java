/*
 * Read-only view of a pushed event for the screens. It carries identity, owning subscription,
 * headline and reception time. Its content comes both as the server's block list and as detail
 * rows. It also gives the position, the action to execute, and read, favorite and social state.
 */
package com.valtevo.me.client_modules.shared.gui.content;

import com.valtevo.me.client_modules.shared.gui.social.ISocialInfo;
import com.valtevo.me.shared.events.AContentSnippet;
import com.valtevo.me.shared.events.Action;
import com.valtevo.me.shared.events.ContentBlockList;
import com.valtevo.trax.shared.shape.Coord;

/**
 * An event of a service, as the GUI sees it.
 */
public interface IPushEvent {

    public String getID();

    /**
     * Id of the subscription the event belongs to.
     */
    public long getSubscriptionId();

    public String getHeadline();

    /** when the event arrived, in ms */
    public long getReceptionDate();

    /** the time zone ID the event's dates are given in, or null */
    public String getTimeZone();

    public AContentSnippet getContentSnippet();

    /** the action run when the event is activated; may be an ActionList */
    public Action getOnExecuteAction();

    /** the event's position, or null */
    public Coord getMapPosition();

    /** the rows of the event's detail page */
    public IContentBlock[] getContent();

    /** the content blocks the server sent */
    public ContentBlockList getContentBlocks();

    public boolean getRead();

    public boolean isFavorite();

    public ISocialInfo getSocialInfo();
}
