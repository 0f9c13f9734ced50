/*
 * One user's rating of a store channel, with the comment text and the name of the user who gave
 * it.
 */
package com.valtevo.me.client_modules.shared.gui.shop;

/**
 * A rating of a channel with an optional comment.
 */
public interface IShopComment {

    /**
     * @return the rating in half stars, 0..10
     */
    public byte getRating();

    public String getComment();

    public String getUserName();
}
