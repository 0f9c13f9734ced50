/*
 * A shop job that sends no extra URL parameters. process checks the answer, then merges each
 * listed channel's summary through ShopChannel.fromSummary and sets its subscription ID. Finally
 * it calls notifyContentChanged on the list and ends with loading state 3.
 */
package com.valtevo.me.client_modules.shared.shop;

import com.valtevo.trax.shared.json.JSONArray;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;

/**
 * Loads the store's data (publisher, rating, price...) of the user's channels (listmy.json). The
 * list itself is built from the subscribed services.
 */
public class MyListUpdateJob extends ShopJob {

  private final ShopList myList;

  public MyListUpdateJob(final ShopController controller, final ShopList myList) {
    super(controller);
    this.myList = myList;
  }

  public String getBasicUrl() {
    return url(32);
  }

  protected void appendParameters(final StringBuffer url) {
  }

  public void process(final ShopWorker worker, final JSONObject answer) throws JSONException {
    // An unsuccessful answer ends the job with state 4 and leaves the list untouched.
    if (!succeeded(answer)) {
      answered((byte) 4);
      return;
    }
    final JSONArray channels = answer.getJSONArray("channels");
    for (int i = 0; i < channels.length(); i++) {
      ShopChannel.fromSummary(controller, channels.getJSONObject(i)).setSubscriptionID(
          longValue(channels.getJSONObject(i), "subscriptionId"));
    }
    // Called once after all channels are merged rather than once per channel, and still called
    // when the channels array is empty.
    myList.notifyContentChanged();
    answered((byte) 3);
  }
}
