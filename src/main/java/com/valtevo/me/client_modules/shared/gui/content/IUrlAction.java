package com.valtevo.me.client_modules.shared.gui.content;

/**
 * An action that opens a URL of the server.
 */
public interface IUrlAction extends IAction {

    /** index of this action within the event's on-execute actions */
    public int getActionIndex();
}
