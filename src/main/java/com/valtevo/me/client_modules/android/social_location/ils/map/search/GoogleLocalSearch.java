/*
 * Blocking HTTP lookup: search builds a GET URL, reads the whole response into memory, parses it
 * with the TraX JSON classes and maps each result object onto a LocalSearchResult. Any exception
 * in that chain is logged as a warning and becomes a null return, so callers get either a full
 * array (possibly empty) or null. It does network I/O on the calling thread, so it must run off
 * the Android UI thread.
 */
package com.valtevo.me.client_modules.android.social_location.ils.map.search;

import android.content.Context;
import android.util.Log;

import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.IStringProvider;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.json.JSONArray;
import com.valtevo.trax.shared.json.JSONObject;
import com.valtevo.trax.shared.shape.Coord;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the local places search web service for places around a position that match a text. The
 * service answers GET <address>?q=..&lat=..&lon=..&max=..&start=.. with
 * {"results":[{title, street, zip, city, country, phone, lat, lon}]}, nearest first.
 */
public class GoogleLocalSearch {

  /** Address of the local places search; null means the middleware's /ils/localsearch. */
  public static String SEARCH_URL = null;

  private static final int TIME_OUT = 20000;

  /**
   * @return the places found (at most max, from the offset on), or null if the search failed
   */
  public static ILocalSearchResult[] search(Context c, float lat, float lon, String query, int max, int offset) {
    // For example, query q, lat 48.1, lon 11.5, max 10 and offset 0 append ?q=<encoded
    // q>&lat=48.1&lon=11.5&max=10&start=0 to the base address; the coordinates use float's text
    // form.
    String url = (SEARCH_URL != null ? SEARCH_URL
        : StringProvider.instance().getURL(IStringProvider.URL_MIDDLEWARE) + "/ils/localsearch")
        + "?q=" + Util.urlEncode(query) + "&lat=" + lat + "&lon=" + lon + "&max=" + max + "&start=" + offset;
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      // Both connecting and reading are capped at 20000 ms. A timeout throws and ends in the null
      // return.
      connection.setConnectTimeout(TIME_OUT);
      connection.setReadTimeout(TIME_OUT);
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      InputStream in = connection.getInputStream();
      try {
        byte[] buffer = new byte[4096];
        // Loops until the end of the stream, where read returns -1.
        for (int n; (n = in.read(buffer)) > 0;) {
          body.write(buffer, 0, n);
        }
      } finally {
        // Closed in finally, so a failed read still releases the stream.
        in.close();
      }
      // The body is decoded as UTF-8; a missing "results" key throws and makes the whole search
      // return null.
      JSONArray results = new JSONObject(body.toString("UTF-8")).getJSONArray("results");
      ILocalSearchResult[] ret = new ILocalSearchResult[results.length()];
      for (int i = 0; i < ret.length; i++) {
        JSONObject o = results.getJSONObject(i);
        // optString with a null default leaves absent fields null instead of empty.
        LocalSearchResult place = new LocalSearchResult(o.optString("title", null));
        place.setAddressLine(o.optString("street", null));
        place.setZipCode(o.optString("zip", null));
        place.setCityName(o.optString("city", null));
        place.setCountyString(o.optString("country", null));
        place.setPhoneNumber(o.optString("phone", null));
        // Built from the parts set just above. For example, street "Main St 1", zip "12345" and
        // city "Town" give "Main St 1, 12345 Town".
        place.setDisplayAddress(place.getAddressLine() + ", " + place.getZipCode() + " " + place.getCityName());
        // lat and lon are required, since getDouble throws when either is missing, which fails the
        // whole search; the altitude is 0.
        place.setPosition(new Coord(o.getDouble("lat"), o.getDouble("lon"), 0.0F));
        ret[i] = place;
      }
      return ret;
    } catch (Exception e) {
      Log.w(AndroidSettings.LOG_TAG, "[GoogleLocalSearch] search for \"" + query + "\" failed: " + e);
      return null;
    }
  }
}
