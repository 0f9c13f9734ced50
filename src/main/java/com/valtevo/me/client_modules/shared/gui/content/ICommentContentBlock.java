package com.valtevo.me.client_modules.shared.gui.content;

/**
 * The comments row of an event; the comments themselves are in the event's social info.
 */
public interface ICommentContentBlock extends IContentBlock {
}
