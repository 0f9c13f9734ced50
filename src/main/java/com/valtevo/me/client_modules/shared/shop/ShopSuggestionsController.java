/*
 * Supplies the list of suggested channels for the user's surroundings. It creates a new list
 * whenever the controller's last position ID changes, and asks the controller to update that list
 * on every call.
 */
package com.valtevo.me.client_modules.shared.shop;

import com.valtevo.me.client_modules.shared.gui.shop.IShopList;
import com.valtevo.me.client_modules.shared.gui.shop.IShopSuggestionsController;

/**
 * Suggests the channels of the places around the user (search_suggestions.json). The list is
 * loaded anew when the user has moved into a new range of positions.
 */
public class ShopSuggestionsController implements IShopSuggestionsController {

  private final ShopController controller;

  private ShopList suggestions;

  /**
   * The position ID the current suggestions were created for.
   */
  private int positionID;

  public ShopSuggestionsController(final ShopController controller) {
    this.controller = controller;
  }

  public IShopList getSuggestions() {
    if (suggestions == null || positionID != controller.getLastPositionID()) {
      positionID = controller.getLastPositionID();
      // A new anonymous list is used, so suggestions for an old position never mix with new ones.
      // It has no ID and is not cached.
      suggestions = new ShopList(controller) {
        public String getBasicUrl() {
          return url(25);
        }

        // Empty, so the request carries only the common parameters and start and count; the server
        // relies on the position sent with every job.
        protected void appendListParameters(final StringBuffer url) {
        }
      };
    }
    // Requested on every call; the job's `tryLoadingNow` keeps an answer younger than five minutes
    // instead of loading it again.
    controller.requestUpdate(suggestions);
    return suggestions;
  }
}
