/*
 * A store list that holds channels and sub-list categories, both typed as shop jobs. Channels are
 * kept per sorting: getChannels(sorting) returns what has loaded for that order, and
 * hasMoreElements tells whether the server holds more. The no-argument getChannels uses the
 * current sorting, and isUserSortable tells whether the user may change it.
 */
package com.valtevo.me.client_modules.shared.gui.shop;

/**
 * A list of the channel store: sub-lists (categories) and channels.
 */
public interface IShopList extends IShopJob {

    public String getName();

    public long getID();

    /**
     * @return the channels (IShopChannel) in the current sorting
     */
    public IShopJob[] getChannels();

    /**
     * @param sorting
     *            0 popular, 1 newest, 2 name
     * @return the channels (IShopChannel) loaded so far in this sorting
     */
    public IShopJob[] getChannels(byte sorting);

    /**
     * @return the sub-lists (IShopList)
     */
    public IShopJob[] getCategories();

    /**
     * @return true if the server holds more channels of this list in the given sorting
     */
    public boolean hasMoreElements(byte sorting);

    public byte getCurrentSorting();

    public boolean isUserSortable();
}
