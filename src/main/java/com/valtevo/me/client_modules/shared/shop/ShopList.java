package com.valtevo.me.client_modules.shared.shop;

import com.valtevo.me.client_modules.shared.content_core.CoreSerialisor;
import com.valtevo.me.client_modules.shared.content_core.ICoreSerialisable;
import com.valtevo.me.client_modules.shared.gui.shop.IShopJob;
import com.valtevo.me.client_modules.shared.gui.shop.IShopList;
import com.valtevo.trax.shared.json.JSONArray;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A list of the store (list.json): its sub-lists and its channels. The channels come in pages, one
 * row of pages for each sorting (0 popular, 1 newest, 2 name); the list's own request brings the
 * first page of every sorting the server offers, a page job the next page of one sorting.
 */
public class ShopList extends ShopJob implements IShopList, ICoreSerialisable {

  static final int PAGE_SIZE = 20;

  private long id;
  private String name = "";
  private final ShopChannel[][] channels = {new ShopChannel[0], new ShopChannel[0], new ShopChannel[0]};
  private final boolean[] more = new boolean[3];
  private ShopList[] categories = new ShopList[0];
  private byte currentSorting = 0;
  private boolean userSortable;
  private int startRequestSize = PAGE_SIZE;

  /**
   * A list known by its ID; it is cached, so the screens find it with getListByID.
   */
  public ShopList(final long id, final ShopController controller) {
    super(controller);
    this.id = id;
    controller.cashMe(this);
  }

  /**
   * A list to be deserialized, or one without an ID of its own.
   */
  public ShopList(final ShopController controller) {
    super(controller);
  }

  public String getBasicUrl() {
    return url(23);
  }

  /**
   * Adds what tells the server which list is meant.
   */
  protected void appendListParameters(final StringBuffer url) {
    url.append("&id=").append(id);
  }

  protected void appendParameters(final StringBuffer url) {
    appendListParameters(url);
    url.append("&start=0&count=").append(startRequestSize);
  }

  public void process(final ShopWorker worker, final JSONObject answer) throws JSONException {
    if (!succeeded(answer)) {
      answered((byte) 4);
      return;
    }
    if (name.length() == 0) {
      name = answer.optString("name", "");
    }
    userSortable = answer.optBoolean("sortable", false);
    if (answer.has("updated")) {
      controller.storeUpdated(longValue(answer, "updated"));
    }
    if (answer.has("lists")) {
      final JSONArray lists = answer.getJSONArray("lists");
      final ShopList[] nuCategories = new ShopList[lists.length()];
      for (int i = 0; i < nuCategories.length; i++) {
        final long subID = longValue(lists.getJSONObject(i), "id");
        nuCategories[i] = controller.getCachedList(subID);
        if (nuCategories[i] == null) {
          nuCategories[i] = new ShopList(subID, controller);
        }
        nuCategories[i].setName(lists.getJSONObject(i).getString("name"));
      }
      categories = nuCategories;
    }
    readPages(answer, false);
    answered((byte) 3);
  }

  /**
   * Reads the answer's pages ({"sorting", "channels", "more"} each) and tells the listeners.
   * 
   * @param append
   *            true to add the channels to those of their sorting, false to replace them
   */
  void readPages(final JSONObject answer, final boolean append) throws JSONException {
    final JSONArray pages = answer.getJSONArray("pages");
    for (int p = 0; p < pages.length(); p++) {
      final JSONObject page = pages.getJSONObject(p);
      final int sorting = page.getInt("sorting");
      final JSONArray list = page.getJSONArray("channels");
      final ShopChannel[] old = append ? channels[sorting] : new ShopChannel[0];
      final ShopChannel[] nu = new ShopChannel[old.length + list.length()];
      System.arraycopy(old, 0, nu, 0, old.length);
      for (int i = 0; i < list.length(); i++) {
        nu[old.length + i] = ShopChannel.fromSummary(controller, list.getJSONObject(i));
      }
      setChannels((byte) sorting, nu);
      more[sorting] = page.optBoolean("more", false);
    }
    notifyContentChanged();
  }

  /**
   * A job that loads the next page of the given sorting.
   */
  public ShopJob createPageJob(final byte sorting) {
    return new PageJob(this, sorting);
  }

  public void setName(final String name) {
    this.name = name;
  }

  public void setStartRequestSize(final int size) {
    this.startRequestSize = size;
  }

  /**
   * Sets the channels of the current sorting.
   */
  public void setChannels(final ShopChannel[] nuChannels) {
    setChannels(currentSorting, nuChannels);
  }

  protected void setChannels(final byte sorting, final ShopChannel[] nuChannels) {
    channels[sorting] = nuChannels;
  }

  public String getName() {
    return name;
  }

  public long getID() {
    return id;
  }

  public IShopJob[] getChannels() {
    return channels[currentSorting];
  }

  public IShopJob[] getChannels(final byte sorting) {
    return sorting >= 0 && sorting < channels.length ? channels[sorting] : getChannels();
  }

  public IShopJob[] getCategories() {
    return categories;
  }

  public boolean hasMoreElements(final byte sorting) {
    return sorting >= 0 && sorting < more.length && more[sorting];
  }

  public byte getCurrentSorting() {
    return currentSorting;
  }

  public boolean isUserSortable() {
    return userSortable;
  }

  public String toString() {
    return "ShopList " + id + " " + name;
  }

  public void serialize(final CoreSerialisor s) throws IOException {
    final DataOutputStream out = s.getOut();
    out.writeLong(id);
    out.writeUTF(name);
    out.writeBoolean(userSortable);
    for (int sorting = 0; sorting < channels.length; sorting++) {
      out.writeBoolean(more[sorting]);
      out.writeShort(channels[sorting].length);
      for (int i = 0; i < channels[sorting].length; i++) {
        channels[sorting][i].writeSummary(out);
      }
    }
  }

  public void deserialize(final CoreSerialisor s) throws IOException {
    final DataInputStream in = s.getIn();
    id = in.readLong();
    name = in.readUTF();
    userSortable = in.readBoolean();
    for (int sorting = 0; sorting < channels.length; sorting++) {
      more[sorting] = in.readBoolean();
      channels[sorting] = new ShopChannel[in.readShort()];
      for (int i = 0; i < channels[sorting].length; i++) {
        channels[sorting][i] = ShopChannel.readSummary(controller, in);
      }
    }
    controller.cashMe(this);
  }

  /**
   * Loads the next page of one sorting of a list.
   */
  private static class PageJob extends ShopJob {
    private final ShopList list;
    private final byte sorting;

    PageJob(final ShopList list, final byte sorting) {
      super(list.controller);
      this.list = list;
      this.sorting = sorting;
    }

    public String getBasicUrl() {
      return list.getBasicUrl();
    }

    protected void appendParameters(final StringBuffer url) {
      list.appendListParameters(url);
      url.append("&sorting=").append(sorting).append("&start=").append(
          list.channels[sorting].length).append("&count=").append(PAGE_SIZE);
    }

    public void process(final ShopWorker worker, final JSONObject answer) throws JSONException {
      if (succeeded(answer)) {
        list.readPages(answer, true);
        answered((byte) 3);
      } else {
        answered((byte) 4);
      }
    }

    public boolean equals(final Object o) {
      return o instanceof PageJob && ((PageJob) o).list == list && ((PageJob) o).sorting == sorting;
    }

    public int hashCode() {
      return list.hashCode() + sorting;
    }
  }
}
