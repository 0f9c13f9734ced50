/*
 * One class serves both row interfaces, told apart only by the type passed in;
 * PushEvent.getContent builds every instance and all values, arrays included, are kept as given.
 */
package com.valtevo.me.client_modules.shared.content_aloqame;

import com.valtevo.me.client_modules.shared.gui.content.IAction;
import com.valtevo.me.client_modules.shared.gui.content.ICallContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.ITextAndPicturesContentBlock;

/**
 * A detail row of an event: its text and pictures (type 3), an action (type 2) or a call (type 5).
 */
public class GuiContentBlock implements ITextAndPicturesContentBlock, ICallContentBlock {

    private final byte type;
    private final String text;
    private final String[] thumbnailUrls;
    private final IAction action;

    public GuiContentBlock(byte type, String text, String[] thumbnailUrls, IAction action) {
        this.type = type;
        this.text = text;
        this.thumbnailUrls = thumbnailUrls;
        this.action = action;
    }

    public byte getType() {
        return this.type;
    }

    public IAction getAction() {
        return this.action;
    }

    /**
     * The label comes from the action's custom label, so a text row built with a null action has
     * no label.
     */
    public String getLabel() {
        return (this.action == null) ? null : this.action.getCustomLabel();
    }

    public String getText() {
        return this.text;
    }

    /**
     * May be null: PushEvent passes null for action and call rows and a zero- or one-element array
     * for the text row.
     */
    public String[] getThumbnailUrls() {
        return this.thumbnailUrls;
    }
}
