/*
 * Sends the user's rating and optional comment for a channel. When the server accepts it, the
 * channel is handed to the controller for a forced update so its details load anew.
 */
package com.valtevo.me.client_modules.shared.shop;

import com.valtevo.me.client_modules.shared.gui.shop.IShopChannel;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.json.JSONObject;

/**
 * Sends the user's rating (0..10) and comment of a channel (rate.json), then loads the channel's
 * details anew.
 */
public class ShopRateJob extends ShopJob {

  private final IShopChannel channel;
  private final byte rating;
  private final String comment;

  public ShopRateJob(final ShopController controller, final IShopChannel channel,
      final byte rating, final String comment) {
    super(controller);
    this.channel = channel;
    this.rating = rating;
    this.comment = comment;
  }

  public String getBasicUrl() {
    return url(30);
  }

  protected void appendParameters(final StringBuffer url) {
    url.append("&id=").append(channel.getID()).append("&rating=").append(rating);
    // A null comment leaves the parameter out, so only the rating is sent.
    if (comment != null) {
      url.append("&comment=").append(Util.urlEncode(comment));
    }
  }

  public void process(final ShopWorker worker, final JSONObject answer) {
    if (succeeded(answer)) {
      // The job is marked done before the channel update is requested.
      answered((byte) 3);
      controller.forceUpdate(channel);
    } else {
      answered((byte) 4);
    }
  }
}
