/*
 * Carries no action or label of its own; each getComments call reads through to the social info
 * given at construction, so newly loaded comments show without a new block being built.
 */
package com.valtevo.me.client_modules.shared.content_aloqame;

import com.valtevo.me.client_modules.shared.gui.content.IAction;
import com.valtevo.me.client_modules.shared.gui.content.ICommentContentBlock;
import com.valtevo.me.client_modules.shared.gui.social.IEventComment;
import com.valtevo.me.client_modules.shared.gui.social.ISocialInfo;

/**
 * The comments row of an event; it shows what the event's social info holds now.
 */
public class GuiCommentContentBlock implements ICommentContentBlock {

    private final ISocialInfo socialInfo;

    public GuiCommentContentBlock(ISocialInfo socialInfo) {
        this.socialInfo = socialInfo;
    }

    /**
     * Fixed row type 4; PushEvent.getContent adds exactly one such row per event, always as the
     * last.
     */
    public byte getType() {
        return 4;
    }

    public IAction getAction() {
        return null;
    }

    public String getLabel() {
        return null;
    }

    public IEventComment[] getComments() {
        return this.socialInfo.getComments();
    }
}
