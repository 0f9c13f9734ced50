/*
 * Asks the server to add a channel to the user's list at a given deck position. Each request
 * carries a sequence ID that stays the same for the job, so a repeated send is recognisable. The
 * job can be canceled until it starts loading. If the server refuses, the cached channel is marked
 * as not subscribed and any placeholder service for the feed is removed from the content.
 */
package com.valtevo.me.client_modules.shared.shop;

import com.valtevo.me.client_modules.shared.content_aloqame.PlaceholderService;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;
import com.valtevo.trax.shared.json.JSONObject;

/**
 * Puts a channel into the user's list at the server (subscribe.json). The server then delivers the
 * subscribed service, which replaces the placeholder in the deck. A refused subscription takes
 * the placeholder out again. The sequence ID lets the server know a request it has done already.
 */
public class SubscribeJob extends ShopJob {

  private final long feedID;
  private final short targetDeckPosition;
  private final long sequenceID;
  private boolean canceled;

  public SubscribeJob(final ShopController controller, final long feedID,
      final short targetDeckPosition) {
    // Takes a new strictly increasing ID; the other constructor allows an existing ID to be passed
    // in again.
    this(controller, feedID, targetDeckPosition, nextSequenceID());
  }

  public SubscribeJob(final ShopController controller, final long feedID,
      final short targetDeckPosition, final long sequenceID) {
    super(controller);
    this.feedID = feedID;
    this.targetDeckPosition = targetDeckPosition;
    this.sequenceID = sequenceID;
  }

  /**
   * Cancels the job if it isn't being sent or done yet.
   * 
   * @return true if it was canceled
   */
  public synchronized boolean cancel() {
    // Once the job is loading (2) or has answered (3 or 4), it can no longer be canceled.
    if (getLoadingState() == 2 || getLoadingState() == 3 || getLoadingState() == 4) {
      return false;
    }
    canceled = true;
    return true;
  }

  /**
   * Synchronized together with `cancel`, so a job cannot be canceled and started at the same
   * moment; a canceled job never loads.
   */
  public synchronized boolean tryLoadingNow() {
    return !canceled && super.tryLoadingNow();
  }

  public String getBasicUrl() {
    return url(28);
  }

  protected void appendParameters(final StringBuffer url) {
    url.append("&id=").append(feedID).append("&pos=").append(targetDeckPosition).append("&seq=")
        .append(sequenceID);
  }

  public void process(final ShopWorker worker, final JSONObject answer) {
    if (succeeded(answer)) {
      answered((byte) 3);
      return;
    }
    // On refusal, the channel's subscribed flag is rolled back and its listeners are told, if the
    // channel is cached.
    final ShopChannel channel = controller.getCachedChannel(feedID);
    if (channel != null) {
      channel.setSubscribed(false);
      channel.notifyContentChanged();
    }
    final Service placeholder = (Service) controller.getServiceToId(feedID);
    // Only a placeholder is removed; a real subscribed service with the same ID stays.
    if (placeholder instanceof PlaceholderService) {
      controller.getPluginController().getContentController().removeChannel(placeholder);
    }
    answered((byte) 4);
  }

  public long getToSubscribeID() {
    return feedID;
  }

  public short getTargetDeckPosition() {
    return targetDeckPosition;
  }

  public long getSequenceID() {
    return sequenceID;
  }
}
