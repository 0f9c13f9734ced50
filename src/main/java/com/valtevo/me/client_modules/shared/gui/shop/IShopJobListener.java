/*
 * Callback for a shop job: one call when its content changes, and one with the old and new loading
 * state when that changes.
 */
package com.valtevo.me.client_modules.shared.gui.shop;

/**
 * Hears of the changes of an IShopJob. The calls come from the shop's worker thread.
 */
public interface IShopJobListener {

    public void handleContentChanged(IShopJob changedJob);

    public void handleLoadingStatusChanged(IShopJob changedJob, byte oldStatus, byte nuStatus);
}
