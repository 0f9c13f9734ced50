/*
 * The loading side shared by store lists and channels: a loading state code, and a set of
 * listeners that can be added, removed one at a time, or cleared all at once.
 */
package com.valtevo.me.client_modules.shared.gui.shop;

/**
 * Something the shop loads from the server: a list or a channel. Its listeners hear of changed
 * content and of changed loading states.
 */
public interface IShopJob {

    /**
     * @return 1 queued, 2 loading, 3 done, 4 failed or empty
     */
    public byte getLoadingState();

    public void addJobListener(IShopJobListener listener);

    public void removeJobListener(IShopJobListener listener);

    public void removeAllJobListeners();
}
