/*
 * The base class of every store request. `createProcessUrl` builds the URL from the job's basic
 * URL, the common user, nonce, position and language parameters, and the subclass's own
 * parameters. The worker first calls `tryLoadingNow`, then sends the request and hands the JSON
 * answer to `process`, which must end with `answered`. Loading state 2 marks a running load and 3
 * or 4 its result; a stored answer time lets a recent answer be reused instead of reloaded.
 * Listeners are notified of state and content changes.
 */
package com.valtevo.me.client_modules.shared.shop;

import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.shop.IShopJob;
import com.valtevo.me.client_modules.shared.gui.shop.IShopJobListener;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;
import com.valtevo.trax.shared.shape.Coord;

import java.io.IOException;
import java.util.Vector;

/**
 * A request of the shop that the ShopWorker sends to the store server. Every request carries the
 * user name, the nonce envelope and the position; the job adds its own parameters and reads the
 * JSON answer in process.
 */
public abstract class ShopJob implements IShopJob {

  /**
   * An answer newer than this is not loaded again by requestUpdate.
   */
  private static final long UPDATE_INTERVAL = 5 * 60 * 1000L;

  protected final ShopController controller;

  /**
   * The IShopJobListeners of this job.
   */
  protected final Vector jobListeners = new Vector();

  /**
   * Starts at 0; `tryLoadingNow` sets 2 when a load begins, and `answered` sets 3 or 4.
   */
  private byte loadingState = 0;

  /**
   * The loading state the last answer left, 3 done or 4 failed.
   */
  private byte answeredState = 0;

  /**
   * When the last answer came, 0 if never or invalidated.
   */
  private long lastUpdate = 0;

  protected ShopJob(final ShopController controller) {
    this.controller = controller;
  }

  public byte getLoadingState() {
    return loadingState;
  }

  public void setLoadingState(final byte nuState) {
    final byte old = loadingState;
    loadingState = nuState;
    // Listeners hear only real changes; setting the same state again is silent.
    if (old != nuState) {
      // Notifies from a copy taken under the lock, so a listener can add or remove listeners
      // during the callback without disturbing the loop.
      final Object[] l = listenersCopy();
      for (int i = 0; i < l.length; i++) {
        ((IShopJobListener) l[i]).handleLoadingStatusChanged(this, old, nuState);
      }
    }
  }

  public void notifyContentChanged() {
    final Object[] l = listenersCopy();
    for (int i = 0; i < l.length; i++) {
      ((IShopJobListener) l[i]).handleContentChanged(this);
    }
  }

  private Object[] listenersCopy() {
    synchronized (jobListeners) {
      final Object[] l = new Object[jobListeners.size()];
      jobListeners.copyInto(l);
      return l;
    }
  }

  public void addJobListener(final IShopJobListener listener) {
    synchronized (jobListeners) {
      // Adding the same listener twice has no effect, so it is never notified twice.
      if (!jobListeners.contains(listener)) {
        jobListeners.addElement(listener);
      }
    }
  }

  public void removeJobListener(final IShopJobListener listener) {
    jobListeners.removeElement(listener);
  }

  public void removeAllJobListeners() {
    jobListeners.removeAllElements();
  }

  /**
   * Called by the worker when the job is next. A job answered lately keeps that answer and is
   * not loaded.
   * 
   * @return true if the job is to be loaded now
   */
  public boolean tryLoadingNow() {
    // For example, with the last answer 3 minutes old, 180000 ms is below the 300000 ms interval,
    // so the earlier state 3 or 4 is shown again and no request is sent. A `lastUpdate` of 0
    // always loads.
    if (lastUpdate != 0 && System.currentTimeMillis() - lastUpdate < UPDATE_INTERVAL) {
      setLoadingState(answeredState);
      return false;
    }
    setLoadingState((byte) 2);
    return true;
  }

  /**
   * The next request loads anew, however recent the last answer is.
   */
  public void invalidateLastUpdate() {
    lastUpdate = 0;
  }

  /**
   * A job whose last answer failed loads again on the next request.
   */
  public void retry() {
    // Only failed jobs are reset; a job that answered successfully still waits out the interval.
    if (answeredState == 4) {
      lastUpdate = 0;
    }
  }

  /**
   * Records the answer's time and ends the loading with the given state.
   * 
   * @param state
   *            3 done or 4 failed
   */
  protected void answered(final byte state) {
    answeredState = state;
    // The time is stored before listeners hear of the new state, so a listener that requests again
    // sees the answer as recent.
    lastUpdate = System.currentTimeMillis();
    setLoadingState(state);
  }

  /**
   * @return the store URL of this job, without parameters
   */
  public abstract String getBasicUrl();

  /**
   * Adds this job's parameters, each starting with '&amp;'.
   */
  protected abstract void appendParameters(StringBuffer url);

  /**
   * Interprets the server's answer.
   */
  public abstract void process(ShopWorker worker, JSONObject answer) throws IOException, JSONException;

  public String createProcessUrl() throws IOException {
    final PushPluginController ppc = controller.getPluginController();
    final String[] hashAndSessionID = ppc.getNonceProvider().fetchHashedNonceAndSessionID();
    // The nonce provider must return exactly a hash and a session ID; anything else fails the
    // request before any URL is built.
    if (hashAndSessionID == null || hashAndSessionID.length != 2) {
      throw new IOException("[ShopJob] no nonce");
    }
    final StringBuffer url = new StringBuffer(getBasicUrl());
    // Starts the query with '?', which is why `appendParameters` must begin each of its parameters
    // with '&'.
    url.append('?').append("traxUsername").append('=').append(Util.urlEncode(ppc.getUserName()));
    url.append('&').append("hashedNonce").append('=').append(hashAndSessionID[0]);
    url.append('&').append("sessionId").append('=').append(hashAndSessionID[1]);
    final Coord position = ppc.getLatestPosition();
    url.append('&').append("lat").append('=').append(position.getLat());
    url.append('&').append("lng").append('=').append(position.getLon());
    url.append('&').append("lang").append('=').append(DefaultOptions.LANGUAGE_CODE);
    // The subclass parameters come last, after the common ones.
    appendParameters(url);
    return url.toString();
  }

  private static long lastSequenceID;

  /**
   * @return a new ID for a request the server must do only once
   */
  protected static synchronized long nextSequenceID() {
    // Strictly increasing even within one millisecond or when the clock goes back. For example,
    // last 1000 and clock 1000 gives 1001; last 1000 and clock 5000 gives 5000.
    lastSequenceID = Math.max(lastSequenceID + 1, System.currentTimeMillis());
    return lastSequenceID;
  }

  protected static String url(final int key) {
    // The key is narrowed to a byte before lookup, so only keys in the byte range are distinct.
    return StringProvider.instance().getURL((byte) key);
  }

  protected static long longValue(final JSONObject o, final String key) throws JSONException {
    return ((Number) o.get(key)).longValue();
  }

  /**
   * @return true if the answer reports success (a missing flag counts as success)
   */
  protected static boolean succeeded(final JSONObject answer) {
    // An answer without the flag is treated as a success, so only an explicit false fails.
    return answer.optBoolean("resp-succ", true);
  }
}
