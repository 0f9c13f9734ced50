package com.valtevo.me.client_modules.shared.gui.shop;

import com.valtevo.me.client_modules.shared.gui.content.IService;

/**
 * The shop controller is responsible for managing
 * the logic code related to the valtevo channel shop.
 */
public interface IShopController {

    /**
     * Once the user starts the shop, content schow a request for content. The query
     * starts once you have called the following method.
     */
    public void channelStoreEntered();

    /**
     * In certain states of the store it gets necessary that certain event lists require
     * update. You can use this method to update specific content lists.
     */
    public void requestUpdate(IShopJob shopJob);

    /**
     * In certain states of the store it gets necessary that certain event lists require
     * update or repair. You can use this method if you receive corruption or missing element
     * messages for the shop lists.
     */
    public void forceUpdate(IShopJob shopJob);

    /**
     * The refresh flag is only passed through here, and getMyChannels and getListByID take no such
     * flag.
     */
    public IShopList getFeaturedChannels(boolean refresh);

    public IShopList getMyChannels();

    public IShopList getFullList(boolean refresh);

    public IShopList getListByID(long cID);

    public IShopList getCategories(boolean refresh);

    public IShopList searchChannels(String query);

    /**
     * direction is a byte, so callers can only pass values in -128..127.
     */
    public void requestNextPage(IShopList list, byte direction);

    public void requestMoreComments(IShopChannel shopChannel);

    /**
     * eventPosition is a short, so the position passed must fit in -32768..32767.
     */
    public void subscribeToChannel(IShopChannel channel, IShopList eventList, short eventPosition);

    public void unsubscribeChannel(IService service);

    /**
     * This overload and the IShopChannel one below add a byte blockMode to the plain unsubscribe.
     */
    public void unsubscribeChannel(IService service, byte blockMode);

    public void unsubscribeChannel(IShopChannel channel);

    public void unsubscribeChannel(IShopChannel channel, byte blockMode);

    /**
     * Resolving details, search results etc. uses temporary shop events.
     * This method maps a temporary resolver event to to the official shop event.
     *
     * @return null if the internal ID don't match
     */
    public IShopChannel getShopChannelToID(long staticChannelID);

    /**
     * Resolving details, search results etc. uses temporary shop events.
     * This method maps a temporary resolver event to to the official shop event.
     *
     * @return null if the internal ID don't match
     */
    public IShopChannel getShopChannelToService(IService eventService);

    /**
     * Takes the same long static channel ID as getShopChannelToID.
     */
    public IShopChannel getTrialShopChannelToID(long staticChannelID);

    /**
     * rating is a byte, so it is limited to -128..127, and the comment text goes with the rating
     * in the same call.
     */
    public void rateChannel(IShopChannel channel, byte rating, String comment);

    /**
     * Returns true if the shop has new content that the user has not yet seen.
     */
    public boolean hasNewContent();

    /**
     * This method delivers the shop-suggestions controller.
     */
    public IShopSuggestionsController getSuggestionsController();


}
