/*
 * Supplies the message, name, picture, link, caption and description that FacebookPostToWallJob
 * puts into its form, one getter for each form field.
 */
package com.valtevo.me.client_modules.shared.social;

/**
 * The parts of a post on the user's Facebook wall; null parts are left out.
 */
public interface IFacebookWallContentSource {

    public String getMessage();

    public String getName();

    public String getPictureUrl();

    public String getLink();

    public String getLinkCaption();

    public String getLinkDescription();
}
