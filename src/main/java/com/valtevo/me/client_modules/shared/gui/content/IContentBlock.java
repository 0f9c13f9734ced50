/*
 * Common view of a detail-page row: a type byte selects the kind of row, with an optional action
 * and a label.
 */
package com.valtevo.me.client_modules.shared.gui.content;

/**
 * One row of an event's detail page. Types: 1 review, 2 text (with or without action),
 * 3 text and pictures, 4 comments, 5 call, 6 address, 8 check-in, 9 event/attend.
 */
public interface IContentBlock {

    public byte getType();

    /** the action of this block, or null */
    public IAction getAction();

    public String getLabel();
}
