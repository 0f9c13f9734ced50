/*
 * Builds a URL-encoded query for each wall request, sends it through the injected IHttpRequestor
 * and turns the JSON answer into result objects. Every job starts from userQuery, adds its own
 * parameters with param and hands the buffer to request. request picks the base URL by a byte key,
 * joins the answer lines and raises the server's error object as an exception. fetchFBInfo then
 * maps each element of the answer's events array through parseInfo, while likeFBEvent only needs
 * the request to succeed. init must be called before any request, since requestor starts out null.
 */
package com.valtevo.me.client_modules.shared.social_connect;

import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.social.ICheckinInfo;
import com.valtevo.me.client_modules.shared.gui.social.IEventComment;
import com.valtevo.me.client_modules.shared.social.EventComment;
import com.valtevo.me.client_modules.shared.social.FriendCheckin;
import com.valtevo.me.client_modules.shared.social.Login;
import com.valtevo.me.client_modules.shared.social.SocialController;
import com.valtevo.me.client_modules.shared.social.SocialEventInfo;
import com.valtevo.me.shared.facebook.FacebookConnectionException;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.json.JSONArray;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;

import java.io.IOException;

/**
 * Client of the wall server (the /ug/ endpoints of StringProvider's URLs 17-19 and 40-49). Every
 * request is a GET whose query names the user (un: push user name, at/fbid: Facebook token and id,
 * lang); every answer is a JSON object. An answer with an "error" object {type, message} becomes a
 * FacebookConnectionException of that type.
 */
public class SocialLayer {

    /**
     * Used only by userQuery(SocialController), for the push user name.
     */
    private final PushPluginController ppc;

    private IHttpRequestor requestor;

    public SocialLayer(PushPluginController ppc) {
        this.ppc = ppc;
    }

    /**
     * Must run before request, fetchFBInfo or likeFBEvent; a later call replaces the requestor for
     * all following requests.
     */
    public void init(IHttpRequestor requestor) {
        this.requestor = requestor;
    }

    /**
     * The likes, comments (the commentCount newest from startComment on) and check-ins of the
     * events, in their order.
     */
    public SocialEventInfo[] fetchFBInfo(IPushEvent[] events, String userName, String nick, String fbToken,
            String fbUserId, String langCode, int startComment, int commentCount, boolean withComments,
            String appId) throws IOException, JSONException, FacebookConnectionException {
        // The ids go out as one JSON array string in the ids parameter, in the order of events.
        JSONArray ids = new JSONArray();
        for (int i = 0; i < events.length; i++) {
            ids.put(events[i].getID());
        }
        StringBuffer query = userQuery(userName, fbToken, fbUserId, langCode);
        param(query, "nick", nick);
        param(query, "appid", appId);
        param(query, "ids", ids.toString());
        param(query, "start", String.valueOf(startComment));
        // With withComments false the count is sent as 0, whatever commentCount holds.
        param(query, "count", String.valueOf(withComments ? commentCount : 0));
        // The result has one entry per element of the answer's events array, so its length follows
        // the answer, not events.length.
        JSONArray infos = request((byte) 40, query).getJSONArray("events");
        SocialEventInfo[] ret = new SocialEventInfo[infos.length()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = parseInfo(infos.getJSONObject(i));
        }
        return ret;
    }

    public void likeFBEvent(IPushEvent event, boolean like, String userName, String fbToken, String fbUserId,
            String langCode, boolean postToWall) throws IOException, JSONException, FacebookConnectionException {
        StringBuffer query = userQuery(userName, fbToken, fbUserId, langCode);
        // like and wall are sent as 1 or 0; the answer is only checked for an error object.
        param(query, "id", event.getID());
        param(query, "like", like ? "1" : "0");
        param(query, "wall", postToWall ? "1" : "0");
        request((byte) 41, query);
    }

    /** the query naming the local user, to which a job adds its own parameters */
    public StringBuffer userQuery(SocialController sc) {
        // The cast fails with a ClassCastException if the local contact is not a Login; the
        // language code always comes from DefaultOptions.
        Login fb = (Login) sc.getLocalFbContact();
        return userQuery(ppc.getUserName(), fb.getAccessToken(), fb.getID(), DefaultOptions.LANGUAGE_CODE);
    }

    private static StringBuffer userQuery(String userName, String fbToken, String fbUserId, String langCode) {
        // Parameters go in the order un, at, fbid, lang, and param drops any of them that is null.
        StringBuffer query = new StringBuffer();
        param(query, "un", userName);
        param(query, "at", fbToken);
        param(query, "fbid", fbUserId);
        param(query, "lang", langCode);
        return query;
    }

    /** appends key=value (URL-encoded); null values are left out */
    public static void param(StringBuffer query, String key, String value) {
        // Example: on an empty buffer, param(q, "un", "u1") gives "un=u1", param(q, "at", null)
        // leaves it as it is, and param(q, "lang", "de") then gives "un=u1&lang=de"; the & is only
        // added when something precedes it.
        if (value != null) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(key).append('=').append(Util.urlEncode(value));
        }
    }

    /** GETs the wall URL with the given key and query */
    public JSONObject request(byte urlKey, StringBuffer query) throws IOException, JSONException,
            FacebookConnectionException {
        // The query is appended after '?' even when it is empty.
        String[] lines = requestor.httpRequestGET(StringProvider.instance().getURL(urlKey) + '?' + query);
        // A null or empty answer becomes an IOException naming the key, not a JSON error.
        if (lines == null || lines.length < 1) {
            throw new IOException("[SocialLayer] empty answer to request " + urlKey);
        }
        // Lines are joined with no separator, so the JSON is parsed as if it had been sent on one
        // line.
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            joined.append(lines[i]);
        }
        JSONObject answer = new JSONObject(joined.toString());
        if (answer.has("error")) {
            JSONObject error = answer.getJSONObject("error");
            // A missing type becomes 1 and a missing message becomes null.
            throw new FacebookConnectionException(error.optInt("type", 1), error.optString("message", null));
        }
        return answer;
    }

    private static SocialEventInfo parseInfo(JSONObject o) {
        SocialEventInfo info = new SocialEventInfo();
        // Every field except a comment's id, sender and time has a default, so an empty object
        // yields a non-likable entry with zero counts and empty arrays.
        info.setLikable(o.optBoolean("likable", false));
        // The int is narrowed to a byte, so only values from -128 to 127 keep their value; 200
        // would become -56.
        info.setLikeState((byte) o.optInt("like", 0));
        info.setLikeCountOverall(o.optInt("likes", 0));
        JSONArray comments = o.has("comments") ? o.getJSONArray("comments") : new JSONArray();
        IEventComment[] parsed = new IEventComment[comments.length()];
        for (int i = 0; i < parsed.length; i++) {
            JSONObject c = comments.getJSONObject(i);
            parsed[i] = new EventComment(c.getString("id"), c.getString("from"), (byte) c.optInt("fromType", 1),
                    c.optString("msg", ""), c.getLong("time"));
        }
        // commentCount defaults to the number of comments parsed; e.g. 3 parsed and no
        // commentCount gives 3.
        info.setComments(parsed, o.optInt("commentCount", parsed.length));
        info.setCanCheckin((byte) o.optInt("canCheckin", 0));
        info.setOverallCheckinCount(o.optInt("checkins", 0));
        JSONArray friends = o.has("friendCheckins") ? o.getJSONArray("friendCheckins") : new JSONArray();
        ICheckinInfo[] friendCheckins = new ICheckinInfo[friends.length()];
        for (int i = 0; i < friendCheckins.length; i++) {
            // friendCheckins is an array of plain strings, each wrapped in a FriendCheckin.
            friendCheckins[i] = new FriendCheckin(friends.getString(i));
        }
        info.setFriendCheckins(friendCheckins);
        info.setCanAttend((byte) o.optInt("canAttend", 0));
        return info;
    }
}
