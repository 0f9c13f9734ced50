package com.valtevo.me.client_modules.shared.gui.shop;

/**
 * Suggests store channels for the user's current position.
 */
public interface IShopSuggestionsController {

    /**
     * @return the channels suggested for the current range of positions; a new range loads anew
     */
    public IShopList getSuggestions();
}
