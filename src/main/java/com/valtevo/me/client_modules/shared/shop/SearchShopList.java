/*
 * A store list identified by a search query instead of a list ID; the query is also its name.
 */
package com.valtevo.me.client_modules.shared.shop;

import com.valtevo.trax.shared.io.Util;

/**
 * The channels that match a query (search.json).
 */
public class SearchShopList extends ShopList {

  private final String query;

  public SearchShopList(final String query, final ShopController controller) {
    super(controller);
    this.query = query;
    setName(query);
  }

  public String getBasicUrl() {
    return url(24);
  }

  protected void appendListParameters(final StringBuffer url) {
    // Takes the place of the list's id parameter, so the server matches on the URL-encoded query
    // while start and count still follow.
    url.append("&q=").append(Util.urlEncode(query));
  }
}
