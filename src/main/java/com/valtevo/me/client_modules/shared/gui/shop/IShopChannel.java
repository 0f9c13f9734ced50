/*
 * A channel as the store shows it, loaded like any shop job so that listeners hear when its data
 * arrives. Besides name, icon, publisher and description, it carries the mean rating and rating
 * count, its sub-channels, the comments loaded so far with hasMoreComments telling whether more
 * exist, and the user's own comment. It also carries the purchase state with a price string, plus
 * the subscription and removal flags.
 */
package com.valtevo.me.client_modules.shared.gui.shop;

/**
 * A channel of the channel store.
 */
public interface IShopChannel extends IShopJob {

    /**
     * @return the feed ID
     */
    public long getID();

    public String getName();

    public String getIconUrl();

    public String getPublisher();

    public String getDescription();

    /**
     * @return the mean rating in half stars, 0..10
     */
    public int getRating();

    public int getRatingCount();

    public IShopSubChannel[] getSubChannels();

    /**
     * @return the users' ratings and comments loaded so far
     */
    public IShopComment[] getComments();

    public boolean hasMoreComments();

    /**
     * @return this user's rating and comment, or null
     */
    public IShopComment getLocalComment();

    /**
     * @return 0 not offered, 1 free, 2 already paid for, else priced (see getPrice)
     */
    public byte getPayState();

    public String getPrice();

    public boolean isCurrentlySubscribed();

    public boolean isRemovable();
}
