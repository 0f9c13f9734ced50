/*
 * Builds the request that removes one subscription at the server and handles its answer. The URL
 * is the basic one plus id, reason and sequence parameters, and process runs once the answer
 * arrives. The hidden channel is shown again on either outcome, then answered gets one code for
 * success and another for failure.
 */
package com.valtevo.me.client_modules.shared.shop;

import com.valtevo.trax.shared.json.JSONObject;

/**
 * Takes a subscription out of the user's list at the server (unsubscribe.json), with the reason
 * the user gave (0 none, 1 won't tell, 2 no need, 3 missing content, 4 bad content). The channel
 * stays hidden until the server has answered.
 */
public class UnsubscribeJob extends ShopJob {

  private final long subscriptionID;
  private final long sequenceID;
  private final byte reason;

  /**
   * Draws a new sequence id from the inherited counter; the other constructor takes one the caller
   * already has.
   */
  public UnsubscribeJob(final ShopController controller, final long subscriptionID,
      final byte reason) {
    this(controller, subscriptionID, nextSequenceID(), reason);
  }

  public UnsubscribeJob(final ShopController controller, final long subscriptionID,
      final long sequenceID, final byte reason) {
    super(controller);
    this.subscriptionID = subscriptionID;
    this.sequenceID = sequenceID;
    this.reason = reason;
  }

  public String getBasicUrl() {
    return url(29);
  }

  /**
   * For id 7, reason 2 and sequence 15 this appends "&id=7&reason=2&seq=15".
   */
  protected void appendParameters(final StringBuffer url) {
    url.append("&id=").append(subscriptionID).append("&reason=").append(reason).append("&seq=")
        .append(sequenceID);
  }

  public void process(final ShopWorker worker, final JSONObject answer) {
    // Runs whether or not the server accepted the request, so the channel never stays hidden after
    // an answer; skipped when the controller has none.
    if (controller.getManInTheMiddle() != null) {
      controller.getManInTheMiddle().unhideChannel(subscriptionID);
    }
    answered(succeeded(answer) ? (byte) 3 : (byte) 4);
  }

  public long getToUnsubscribeID() {
    return subscriptionID;
  }

  public long getSequenceID() {
    return sequenceID;
  }

  public byte getUnsubscribeReason() {
    return reason;
  }
}
