/*
 * Registers one HTTP handler per wall action under /ug/, keeping the wall's state in memory. Each
 * handler parses the raw query into a map and runs the action while holding the WallEndpoints
 * instance's lock. It then replies with the action's JSON object at status 200: a Refused becomes
 * an error of its type, and a JSON or runtime failure becomes an error of type 1. The listeners
 * run after the reply, outside that lock. All wall state lives in plain maps of one instance,
 * which the WeakHashMap keyed by StandIn hands out, so it relies on that lock rather than on
 * thread-safe collections. Each fbUser call that has a valid token and a push user name records
 * that pairing in signedIn. That pairing is how transaction() turns a push user into a Facebook
 * user's count. A check-in replaces the user's earlier one and, like each attendance, adds one to
 * that count. The browsethewall page is registered directly, under the same lock, but does not run
 * the listeners.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the wall server (the /ug/ endpoints, urls 17-19 and 40-49 of the app's
 * StringProvider), not the product's server. It keeps likes, comments, check-ins and attendances
 * per event in memory, seeded with the friends' check-ins of stubs/server/data/social/social.json.
 * A request names its user by push user name (un) and, when signed in to Facebook, by the access
 * token (at) that the Facebook stand-in gave; a refused request answers {"error": {type, message}}
 * (2 authentication, 8 too far away to check in). It remembers which Facebook user each push user
 * was last signed in as, and tells its listeners after each request, so that the TraX stand-in
 * can send a changed transaction count as dashboard field 12.
 */
public class WallEndpoints
{
    private static final String PATH = "/ug/";
    /** the farthest a check-in may be from its event, in metres */
    private static final double MAX_CHECKIN_DISTANCE = 2500;
    private static final Map<StandIn, WallEndpoints> WALLS = new WeakHashMap<StandIn, WallEndpoints>();

    private static class Refused extends Exception
    {
        final int type;

        Refused(int type, String message)
        {
            super(message);
            this.type = type;
        }
    }

    private interface Answer
    {
        JSONObject answer(Map<String, String> p) throws JSONException, Refused;
    }

    private static class EventWall
    {
        final Set<String> likes = new HashSet<String>();
        /** newest first */
        final List<JSONObject> comments = new ArrayList<JSONObject>();
        /** Facebook user id to check-in */
        final Map<String, JSONObject> checkins = new LinkedHashMap<String, JSONObject>();
    }

    private static class Activity
    {
        int transaction;
        JSONObject checkin;
        final Map<String, JSONObject> attends = new LinkedHashMap<String, JSONObject>();
    }

    public final FacebookEndpoints facebook;
    private final Map<String, EventWall> events = new HashMap<String, EventWall>();
    /** Facebook user id to activities */
    private final Map<String, Activity> activities = new HashMap<String, Activity>();
    /** user key to the ids of the comments it reported */
    private final Map<String, Set<String>> reported = new HashMap<String, Set<String>>();
    private final Map<String, String> nicks = new HashMap<String, String>();
    /** push user name (un) to the Facebook user it was last signed in as */
    private final Map<String, String> signedIn = new HashMap<String, String>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<Runnable>();
    private int commentSeq;

    private WallEndpoints(JSONObject data, FacebookEndpoints facebook) throws JSONException
    {
        this.facebook = facebook;
        JSONArray seed = data.getJSONArray("checkins");
        for (int i = 0; i < seed.length(); i++)
        {
            JSONObject c = seed.getJSONObject(i);
            long time = System.currentTimeMillis() - c.getLong("minutesAgo") * 60000L;
            checkin(c.getString("uid"), c.getString("event"), c.getString("placeName"), c.optString("msg"), time,
                    c.getDouble("lat"), c.getDouble("lng"));
        }
    }

    /** Registers the wall and the Facebook stand-in. */
    public static void register(final StandIn s) throws IOException
    {
        final WallEndpoints w;
        try
        {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data/social/social.json").toPath()), StandardCharsets.UTF_8));
            FacebookEndpoints fb = new FacebookEndpoints(data, s.base() + FacebookEndpoints.PATH);
            fb.register(s);
            w = new WallEndpoints(data, fb);
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
        synchronized (WALLS)
        {
            WALLS.put(s, w);
        }
        w.endpoint(s, "fetchinfo", w::fetchInfo);
        w.endpoint(s, "like", w::like);
        w.endpoint(s, "comment", w::comment);
        w.endpoint(s, "reportComment", p -> {
            w.reportedBy(w.userKey(p)).add(p.get("cid"));
            return new JSONObject();
        });
        w.endpoint(s, "contacts", w::contacts);
        w.endpoint(s, "checkin", w::checkin);
        w.endpoint(s, "attend", w::attend);
        w.endpoint(s, "userActivities", w::userActivities);
        w.endpoint(s, "friendsCheckins", w::friendsCheckins);
        w.endpoint(s, "fetchappid", p -> new JSONObject().put("appid", w.facebook.appId));
        s.http.createContext(PATH + "browsethewall/", ex -> {
            String page;
            synchronized (w)
            {
                page = w.wallPage(StandIn.params(ex.getRequestURI().getRawQuery()));
            }
            StandIn.reply(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** the wall of a running stand-in */
    public static WallEndpoints of(StandIn s)
    {
        synchronized (WALLS)
        {
            return WALLS.get(s);
        }
    }

    /** Told after each request, outside the wall's lock. */
    public void addListener(Runnable listener)
    {
        listeners.add(listener);
    }

    /** The transaction count of the Facebook user the push user was last signed in as; 0 if none. */
    public synchronized int transaction(String pushUser)
    {
        String fb = signedIn.get(pushUser);
        return fb == null ? 0 : activity(fb).transaction;
    }

    private void endpoint(StandIn s, String name, final Answer a)
    {
        s.http.createContext(PATH + name, ex -> {
            JSONObject ret;
            try
            {
                synchronized (this)
                {
                    ret = a.answer(StandIn.params(ex.getRequestURI().getRawQuery()));
                }
            }
            catch (Refused r)
            {
                ret = error(r.type, r.getMessage());
            }
            catch (JSONException | RuntimeException e)
            {
                ret = error(1, e.toString());
            }
            StandIn.reply(ex, 200, "application/json", ret.toString().getBytes(StandardCharsets.UTF_8));
            for (Runnable l : listeners)
                l.run();
        });
    }

    private static JSONObject error(int type, String message)
    {
        try
        {
            return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message));
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** the Facebook user of the request's token; null without a token */
    private String fbUser(Map<String, String> p) throws Refused
    {
        String at = p.get("at");
        if (at == null || at.isEmpty())
            return null;
        String user = facebook.userForToken(at);
        if (user == null)
            throw new Refused(2, "invalid access token");
        if (p.get("un") != null)
            signedIn.put(p.get("un"), user);
        return user;
    }

    private String signedInFbUser(Map<String, String> p) throws Refused
    {
        String user = fbUser(p);
        if (user == null)
            throw new Refused(2, "not signed in to Facebook");
        return user;
    }

    /** who likes and reports: the Facebook user if signed in, else the push user */
    private String userKey(Map<String, String> p) throws Refused
    {
        String fb = fbUser(p);
        return fb != null ? "2:" + fb : "1:" + p.get("un");
    }

    private EventWall event(String id)
    {
        return events.computeIfAbsent(id, k -> new EventWall());
    }

    private Activity activity(String fbUser)
    {
        return activities.computeIfAbsent(fbUser, k -> new Activity());
    }

    private Set<String> reportedBy(String userKey)
    {
        return reported.computeIfAbsent(userKey, k -> new HashSet<String>());
    }

    private JSONObject fetchInfo(Map<String, String> p) throws JSONException, Refused
    {
        String viewer = userKey(p);
        String fb = fbUser(p);
        List<String> friends = fb == null ? new ArrayList<String>() : facebook.friends(fb);
        int start = Integer.parseInt(p.getOrDefault("start", "0"));
        int count = Integer.parseInt(p.getOrDefault("count", "0"));
        JSONArray ids = new JSONArray(p.get("ids"));
        JSONArray infos = new JSONArray();
        for (int i = 0; i < ids.length(); i++)
        {
            EventWall ev = event(ids.getString(i));
            List<JSONObject> visible = new ArrayList<JSONObject>();
            for (JSONObject c : ev.comments)
                if (!reportedBy(viewer).contains(c.getString("id")))
                    visible.add(c);
            JSONArray page = new JSONArray();
            for (int c = start; c < visible.size() && c < start + count; c++)
                page.put(visible.get(c));
            JSONArray friendCheckins = new JSONArray();
            for (String u : ev.checkins.keySet())
                if (friends.contains(u))
                    friendCheckins.put(u);
            infos.put(new JSONObject().put("id", ids.getString(i)).put("likable", true)
                    .put("like", ev.likes.contains(viewer) ? 1 : 2).put("likes", ev.likes.size())
                    .put("comments", page).put("commentCount", visible.size())
                    .put("canCheckin", 1).put("checkins", ev.checkins.size()).put("friendCheckins", friendCheckins)
                    .put("canAttend", 1));
        }
        return new JSONObject().put("events", infos);
    }

    private JSONObject like(Map<String, String> p) throws JSONException, Refused
    {
        String viewer = userKey(p);
        EventWall ev = event(p.get("id"));
        boolean like = "1".equals(p.get("like"));
        if (like)
            ev.likes.add(viewer);
        else
            ev.likes.remove(viewer);
        String fb = fbUser(p);
        if (like && fb != null && "1".equals(p.get("wall")))
            facebook.post(fb, "likes " + p.get("id"));
        return new JSONObject().put("likes", ev.likes.size()).put("like", like ? 1 : 2);
    }

    private JSONObject comment(Map<String, String> p) throws JSONException, Refused
    {
        JSONObject c = new JSONObject().put("id", "c" + (++commentSeq)).put("msg", p.getOrDefault("msg", ""))
                .put("time", System.currentTimeMillis());
        if ("2".equals(p.get("lt")))
        {
            String fb = signedInFbUser(p);
            c.put("from", fb).put("fromType", 2);
            if ("1".equals(p.get("wall")))
                facebook.post(fb, p.get("msg"));
        }
        else
        {
            c.put("from", p.get("un")).put("fromType", 1);
            if (p.get("nick") != null)
                nicks.put(p.get("un"), p.get("nick"));
        }
        event(p.get("id")).comments.add(0, c);
        return new JSONObject().put("comment", c);
    }

    private JSONObject contacts(Map<String, String> p) throws JSONException
    {
        JSONArray ids = new JSONArray(p.get("ids"));
        JSONArray ret = new JSONArray();
        for (int i = 0; i < ids.length(); i++)
        {
            String id = ids.getJSONObject(i).getString("id");
            if (ids.getJSONObject(i).getInt("t") == 2 && facebook.isUser(id))
                ret.put(new JSONObject().put("id", id).put("t", 2).put("name", facebook.name(id)).put("pic", facebook.picture(id)));
            else if (ids.getJSONObject(i).getInt("t") == 1 && nicks.containsKey(id))
                ret.put(new JSONObject().put("id", id).put("t", 1).put("name", nicks.get(id)));
        }
        return new JSONObject().put("contacts", ret);
    }

    private JSONObject checkin(Map<String, String> p) throws JSONException, Refused
    {
        String fb = signedInFbUser(p);
        if (!p.containsKey("lat") || !p.containsKey("elat"))
            throw new Refused(8, "position unknown");
        double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
        if (distance(lat, lng, Double.parseDouble(p.get("elat")), Double.parseDouble(p.get("elng"))) > MAX_CHECKIN_DISTANCE)
            throw new Refused(8, "too far away to check in");
        checkin(fb, p.get("id"), p.get("name"), p.get("msg"), System.currentTimeMillis(), lat, lng);
        return new JSONObject().put("transaction", activity(fb).transaction);
    }

    /** one check-in at a time: the user's earlier one ends */
    private void checkin(String fb, String eventId, String placeName, String msg, long time, double lat, double lng) throws JSONException
    {
        Activity a = activity(fb);
        if (a.checkin != null)
            event(a.checkin.getString("placeId")).checkins.remove(fb);
        a.checkin = new JSONObject().put("time", time).put("placeId", eventId).put("placeName", placeName)
                .put("comment", msg).put("events", new JSONArray().put(eventId)).put("lat", lat).put("lng", lng);
        event(eventId).checkins.put(fb, a.checkin);
        a.transaction++;
    }

    private JSONObject attend(Map<String, String> p) throws JSONException, Refused
    {
        Activity a = activity(signedInFbUser(p));
        a.attends.put(p.get("id"), new JSONObject().put("id", p.get("id")).put("type", Integer.parseInt(p.get("type")))
                .put("time", System.currentTimeMillis()));
        a.transaction++;
        return new JSONObject().put("transaction", a.transaction);
    }

    private JSONObject userActivities(Map<String, String> p) throws JSONException, Refused
    {
        Activity a = activity(signedInFbUser(p));
        JSONObject ret = new JSONObject().put("transaction", a.transaction).put("attends", new JSONArray(a.attends.values()));
        if (a.checkin != null)
            ret.put("checkin", a.checkin);
        return ret;
    }

    private JSONObject friendsCheckins(Map<String, String> p) throws JSONException, Refused
    {
        JSONArray ret = new JSONArray();
        for (String f : facebook.friends(signedInFbUser(p)))
        {
            JSONObject c = activity(f).checkin;
            if (c != null)
                ret.put(new JSONObject(c.toString()).put("uid", f).put("name", facebook.name(f)).put("pic", facebook.picture(f)));
        }
        return new JSONObject().put("checkins", ret);
    }

    /** the browsethewall page: an event's wall (eventid) or a user's comments (uid, uidt) */
    private String wallPage(Map<String, String> p)
    {
        StringBuilder b = new StringBuilder("<html><body>");
        try
        {
            if (p.containsKey("eventid"))
            {
                EventWall ev = event(p.get("eventid"));
                b.append("<h1>").append(ev.likes.size()).append(" likes</h1>");
                for (JSONObject c : ev.comments)
                    b.append("<p><b>").append(author(c)).append("</b>: ").append(c.getString("msg")).append("</p>");
            }
            else
            {
                String uid = p.getOrDefault("uid", "");
                String who = "2".equals(p.get("uidt")) ? facebook.name(uid) : nicks.get(uid);
                b.append("<h1>").append(who == null ? uid : who).append("</h1>");
                for (Map.Entry<String, EventWall> e : events.entrySet())
                    for (JSONObject c : e.getValue().comments)
                        if (c.getString("from").equals(uid))
                            b.append("<p>").append(e.getKey()).append(": ").append(c.getString("msg")).append("</p>");
            }
        }
        catch (JSONException e)
        {
            b.append(e);
        }
        return b.append("</body></html>").toString();
    }

    private String author(JSONObject c) throws JSONException
    {
        String name = c.getInt("fromType") == 2 ? facebook.name(c.getString("from")) : nicks.get(c.getString("from"));
        return name == null ? c.getString("from") : name;
    }

    /** great-circle distance in metres */
    private static double distance(double lat1, double lng1, double lat2, double lng2)
    {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
