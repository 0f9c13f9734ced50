package com.valtevo.me.client_modules.shared.gui.content;

import com.valtevo.me.client_modules.shared.gui.social.IEventComment;

/**
 * The comments row of an event.
 */
public interface ICommentContentBlock extends IContentBlock {

    /** the event's comments as its social info holds them */
    public IEventComment[] getComments();
}
