/*
 * Loads the next page of a channel's comments and appends it to that channel. The page starts
 * where the comments already loaded end, and the channel's listeners are told when the page
 * arrives.
 */
package com.valtevo.me.client_modules.shared.shop;

import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;

/**
 * Loads the next ratings with comments of a channel (ratings.json).
 */
public class ShopCommentRequestJob extends ShopJob {

  private final ShopChannel channel;
  private final int count;

  public ShopCommentRequestJob(final ShopController controller, final ShopChannel channel,
      final int count) {
    super(controller);
    this.channel = channel;
    this.count = count;
  }

  public String getBasicUrl() {
    return url(27);
  }

  protected void appendParameters(final StringBuffer url) {
    // For example, with 10 comments loaded and `count` 10, this asks for `start=10&count=10`, so
    // the page follows the loaded ones without overlap.
    url.append("&id=").append(channel.getID()).append("&start=").append(
        channel.getCommentCount()).append("&count=").append(count);
  }

  public void process(final ShopWorker worker, final JSONObject answer) throws JSONException {
    if (succeeded(answer)) {
      // This answer uses the key `more`, while the channel's detail answer uses `moreComments`.
      channel.addComments(answer.getJSONArray("comments"), answer.optBoolean("more", false));
      channel.notifyContentChanged();
      answered((byte) 3);
    } else {
      answered((byte) 4);
    }
  }

  /**
   * Equality depends only on the channel instance and ignores `count`, so two requests for the
   * same channel are the same job. `hashCode` matches this.
   */
  public boolean equals(final Object o) {
    return o instanceof ShopCommentRequestJob && ((ShopCommentRequestJob) o).channel == channel;
  }

  public int hashCode() {
    return channel.hashCode();
  }
}
