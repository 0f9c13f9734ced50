/*
 * Minimal view of an event's action for the GUI: a type byte that chooses how it is shown and run,
 * and a label the server may set.
 */
package com.valtevo.me.client_modules.shared.gui.content;

/**
 * An action of an event as the GUI sees it. Types: 0 web, 5 call, 7 map, 8 mail/share.
 */
public interface IAction {

    public byte getType();

    /** the label the server gave, or null for a label generated from the type */
    public String getCustomLabel();
}
