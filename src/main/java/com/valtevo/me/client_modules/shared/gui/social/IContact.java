/*
 * A person identified by an ID string, with a display name and a picture URL.
 */
package com.valtevo.me.client_modules.shared.gui.social;

/**
 * A person known to the social controller: the local user or the author of a comment or check-in.
 */
public interface IContact {

    public String getID();

    public String getName();

    public String getPictureUrl();
}
