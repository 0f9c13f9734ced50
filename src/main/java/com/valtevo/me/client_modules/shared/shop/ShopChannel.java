/*
 * Holds one store channel and loads its details from the store. It is filled in two ways:
 * `fromSummary` and `readSummary` update the controller's cached instance from a list entry or a
 * stored record, and `process` fills in the details from the job's answer. Comment pages are
 * appended with `addComments`; `ShopCommentRequestJob` bases its next start offset on
 * `getCommentCount`. Listeners learn of changes through `notifyContentChanged`.
 */
package com.valtevo.me.client_modules.shared.shop;

import com.valtevo.me.client_modules.shared.gui.shop.IShopChannel;
import com.valtevo.me.client_modules.shared.gui.shop.IShopComment;
import com.valtevo.me.client_modules.shared.gui.shop.IShopSubChannel;
import com.valtevo.trax.shared.json.JSONArray;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A channel of the store. As a job it loads its details (description, sub-channels, the first
 * ratings) from detail.json.
 */
public class ShopChannel extends ShopJob implements IShopChannel {

  private final long feedID;
  private String name;
  private String iconUrl;
  private String publisher;
  private String description;
  private int rating;
  private int ratingCount;
  /**
   * Kept as a byte because `writeSummary` and `readSummary` store it as a single byte.
   */
  private byte payState = 0;
  private String price = "";
  private boolean removable = true;
  private boolean subscribed;
  private long subscriptionID;
  /**
   * Starts empty, so `getSubChannels` never returns null before the details are loaded.
   */
  private IShopSubChannel[] subChannels = new IShopSubChannel[0];
  /**
   * Comments from the server in page order; the size of this vector is the start offset of the
   * next comment page.
   */
  private final Vector comments = new Vector();
  private boolean moreComments;
  /**
   * The user's own rating, kept apart from the server's pages and replaced on each call to
   * `setLocalComment`.
   */
  private Comment localComment;

  public ShopChannel(final ShopController controller, final long feedID, final String name,
      final String iconUrl) {
    super(controller);
    this.feedID = feedID;
    this.name = name;
    this.iconUrl = iconUrl;
  }

  /**
   * The cached channel of the summary's feed ID (created and cached if new), with the summary's
   * values.
   */
  static ShopChannel fromSummary(final ShopController controller, final JSONObject summary)
      throws JSONException {
    // The id may come as any JSON number; `longValue` casts it to `Number`, so a string id throws
    // `ClassCastException`.
    final long id = longValue(summary, "id");
    ShopChannel channel = controller.getCachedChannel(id);
    // Looks the channel up again after caching it, so the caller always gets the instance the
    // controller holds.
    if (channel == null) {
      controller.cashMe(new ShopChannel(controller, id, "", ""));
      channel = controller.getCachedChannel(id);
    }
    // `name` is the only required key; every other field keeps its previous value when the summary
    // lacks it, so a short summary does not wipe loaded data.
    channel.name = summary.getString("name");
    channel.iconUrl = summary.optString("icon", channel.iconUrl);
    channel.publisher = summary.optString("publisher", channel.publisher);
    channel.rating = summary.optInt("rating", channel.rating);
    channel.ratingCount = summary.optInt("ratingCount", channel.ratingCount);
    channel.payState = (byte) summary.optInt("payState", channel.payState);
    channel.price = summary.optString("price", channel.price);
    return channel;
  }

  /**
   * The write order here must match the read order in `readSummary` exactly. A null publisher is
   * written as an empty string because `writeUTF` cannot take null.
   */
  void writeSummary(final DataOutputStream out) throws IOException {
    out.writeLong(feedID);
    out.writeUTF(name);
    out.writeUTF(iconUrl);
    out.writeUTF(publisher == null ? "" : publisher);
    out.writeInt(rating);
    out.writeInt(ratingCount);
    out.writeByte(payState);
    out.writeUTF(price);
  }

  /**
   * The cached channel of the stored feed ID (created and cached if new), with the stored values.
   */
  static ShopChannel readSummary(final ShopController controller, final DataInputStream in)
      throws IOException {
    final long id = in.readLong();
    // Caches a fresh instance and reads back whatever the controller holds for that id; the stored
    // values are then written over it.
    controller.cashMe(new ShopChannel(controller, id, "", ""));
    final ShopChannel channel = controller.getCachedChannel(id);
    channel.name = in.readUTF();
    channel.iconUrl = in.readUTF();
    channel.publisher = in.readUTF();
    channel.rating = in.readInt();
    channel.ratingCount = in.readInt();
    channel.payState = in.readByte();
    channel.price = in.readUTF();
    return channel;
  }

  public String getBasicUrl() {
    return url(26);
  }

  protected void appendParameters(final StringBuffer url) {
    url.append("&id=").append(feedID);
  }

  /**
   * On success, refreshes the summary fields of the cached channel with the answer's id, replaces
   * the details and comments, and only then reports state 3. A failed answer leaves every field as
   * it was.
   */
  public void process(final ShopWorker worker, final JSONObject answer) throws JSONException {
    if (!succeeded(answer)) {
      answered((byte) 4);
      return;
    }
    fromSummary(controller, answer);
    description = answer.optString("description", "");
    removable = answer.optBoolean("removable", true);
    final JSONArray subs = answer.getJSONArray("subchannels");
    // The new array is built in full before it is assigned, so readers see either the old
    // sub-channels or the complete new set.
    final IShopSubChannel[] nuSubs = new IShopSubChannel[subs.length()];
    for (int i = 0; i < nuSubs.length; i++) {
      nuSubs[i] =
          new SubChannel(subs.getJSONObject(i).getString("name"), subs.getJSONObject(i).optString(
              "description", ""));
    }
    subChannels = nuSubs;
    // Cleared first so a reload replaces the first comment page instead of appending a second copy
    // of it.
    comments.removeAllElements();
    addComments(answer.getJSONArray("comments"), answer.optBoolean("moreComments", false));
    if (answer.has("myRating")) {
      final JSONObject mine = (JSONObject) answer.get("myRating");
      // No notification here, because `notifyContentChanged` runs once after all fields are set.
      setLocalComment((byte) mine.getInt("rating"), mine.optString("comment", ""), false);
    }
    notifyContentChanged();
    answered((byte) 3);
  }

  /**
   * Appends a page of ratings with comments.
   */
  void addComments(final JSONArray page, final boolean more) throws JSONException {
    for (int i = 0; i < page.length(); i++) {
      final JSONObject c = page.getJSONObject(i);
      comments.addElement(new Comment((byte) c.getInt("rating"), c.optString("comment", ""), c
          .optString("user", "")));
    }
    moreComments = more;
  }

  int getCommentCount() {
    return comments.size();
  }

  public long getID() {
    return feedID;
  }

  public String getName() {
    return name;
  }

  public String getIconUrl() {
    return iconUrl;
  }

  public String getPublisher() {
    return publisher;
  }

  public String getDescription() {
    return description;
  }

  public int getRating() {
    return rating;
  }

  public int getRatingCount() {
    return ratingCount;
  }

  public IShopSubChannel[] getSubChannels() {
    return subChannels;
  }

  public IShopComment[] getComments() {
    // Copies into a new array, so callers can keep the result while more pages are being appended.
    final IShopComment[] ret = new IShopComment[comments.size()];
    comments.copyInto(ret);
    return ret;
  }

  public boolean hasMoreComments() {
    return moreComments;
  }

  public IShopComment getLocalComment() {
    return localComment;
  }

  /**
   * @param notify
   *            if the listeners hear of it
   */
  public void setLocalComment(final byte rating, final String comment, final boolean notify) {
    // The user name is null for the local comment; only comments from the server carry one.
    localComment = new Comment(rating, comment, null);
    if (notify) {
      notifyContentChanged();
    }
  }

  public byte getPayState() {
    return payState;
  }

  public String getPrice() {
    return price;
  }

  public boolean isCurrentlySubscribed() {
    return subscribed;
  }

  public void setSubscribed(final boolean subscribed) {
    this.subscribed = subscribed;
  }

  public boolean isRemovable() {
    return removable;
  }

  public long getSubscriptionID() {
    return subscriptionID;
  }

  public void setSubscriptionID(final long subscriptionID) {
    this.subscriptionID = subscriptionID;
  }

  public String toString() {
    return "ShopChannel " + feedID + " " + name;
  }

  /**
   * Immutable holder for one rating with its comment and author.
   */
  private static class Comment implements IShopComment {
    private final byte rating;
    private final String comment;
    private final String userName;

    Comment(final byte rating, final String comment, final String userName) {
      this.rating = rating;
      this.comment = comment;
      this.userName = userName;
    }

    public byte getRating() {
      return rating;
    }

    public String getComment() {
      return comment;
    }

    public String getUserName() {
      return userName;
    }
  }

  /**
   * Immutable name and description of one sub-channel from the details answer.
   */
  private static class SubChannel implements IShopSubChannel {
    private final String name;
    private final String description;

    SubChannel(final String name, final String description) {
      this.name = name;
      this.description = description;
    }

    public String getName() {
      return name;
    }

    public String getDescription() {
      return description;
    }
  }
}
