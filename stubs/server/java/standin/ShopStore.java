package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the channel store's server, not the product's server: the catalogue of
 * stubs/server/data/shop/channels.json with each user's subscriptions, ratings and preview codes,
 * held in memory. ShopEndpoints answers the app's store requests from it; the TraX stand-in
 * delivers the subscribed channels' events through {@link #subscriptions(String)}. Nothing is sold
 * here: a priced channel (pay state 2 or more in the catalogue) is listed and refused as unpaid
 * (3), whatever the catalogue says, unless a test's own call marked it paid ({@link #markPaid}).
 */
public class ShopStore
{
    /** One channel in one user's list. */
    public static class Subscription
    {
        public final long subscriptionId;
        public final long feedId;
        public final short deckPosition;
        public final String name;
        public final String iconUrl;
        public final String[] tags;

        Subscription(long subscriptionId, long feedId, short deckPosition, String name, String iconUrl, String[] tags)
        {
            this.subscriptionId = subscriptionId;
            this.feedId = feedId;
            this.deckPosition = deckPosition;
            this.name = name;
            this.iconUrl = iconUrl;
            this.tags = tags;
        }
    }

    private static final int COMMENTS_PER_DETAIL = 20;
    private static final double SUGGESTION_RADIUS_M = 50000;

    private final Map<Long, JSONObject> channels = new LinkedHashMap<Long, JSONObject>();
    private final Map<Long, JSONObject> lists = new HashMap<Long, JSONObject>();
    private final JSONArray defaultSubscriptions;
    /** when the catalogue last changed (a channel or a rating), ms */
    private long updated;
    private final String iconBase;
    private final Map<String, List<Subscription>> subscriptions = new HashMap<String, List<Subscription>>();
    /** user + " " + sequence ID of a subscribe or unsubscribe done already, with its answer */
    private final Map<String, JSONObject> doneSequences = new HashMap<String, JSONObject>();
    private final Map<String, Set<String>> previewCodes = new HashMap<String, Set<String>>();
    /** user + " " + feed ID of the priced channels that a test marked paid */
    private final Set<String> paid = new HashSet<String>();
    /** how often each unsubscribe reason was given */
    private final Map<Integer, Integer> unsubscribeReasons = new HashMap<Integer, Integer>();
    private final List<Consumer<String>> changeListeners = new CopyOnWriteArrayList<Consumer<String>>();
    private long nextSubscriptionId = 7001;

    public ShopStore(File catalogue, String iconBase) throws IOException
    {
        this.iconBase = iconBase;
        try
        {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8));
            JSONArray a = data.getJSONArray("channels");
            for (int i = 0; i < a.length(); i++)
            {
                JSONObject c = a.getJSONObject(i);
                if (!c.has("ratings"))
                    c.put("ratings", new JSONArray());
                channels.put(c.getLong("id"), c);
            }
            a = data.getJSONArray("lists");
            for (int i = 0; i < a.length(); i++)
                lists.put(a.getJSONObject(i).getLong("id"), a.getJSONObject(i));
            defaultSubscriptions = data.optJSONArray("defaultSubscriptions");
            updated = java.time.LocalDate.parse(data.getString("updated")).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli();
        }
        catch (JSONException e)
        {
            throw new IOException("bad catalogue " + catalogue + ": " + e.getMessage(), e);
        }
    }

    /** Told the user's name after each change of his subscriptions. */
    public void addChangeListener(Consumer<String> listener)
    {
        changeListeners.add(listener);
    }

    public synchronized List<Subscription> subscriptions(String user)
    {
        List<Subscription> l = subscriptions.get(user);
        if (l == null)
        {
            l = new ArrayList<Subscription>();
            subscriptions.put(user, l);
            for (int i = 0; defaultSubscriptions != null && i < defaultSubscriptions.length(); i++)
                l.add(newSubscription(channels.get(defaultSubscriptions.optLong(i)), (short) i));
        }
        return new ArrayList<Subscription>(l);
    }

    public String iconUrl(long feedId)
    {
        return iconBase + feedId + ".png";
    }

    /** The icon's colour, or null for an unknown channel. */
    public synchronized String iconColor(long feedId)
    {
        JSONObject c = channels.get(feedId);
        return c == null ? null : c.optString("color", "#888888");
    }

    /** A page of a list; id -6 is every channel. Null for an unknown list. */
    public synchronized JSONObject list(String user, long id, int sorting, int start, int count) throws JSONException
    {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONObject def = lists.get(id);
        JSONObject ret = new JSONObject().put("id", id);
        if (id == -6)
        {
            for (JSONObject c : channels.values())
                if (visible(user, c))
                    found.add(c);
            ret.put("name", "All").put("sortable", true);
        }
        else if (def == null)
            return null;
        else
        {
            JSONArray ids = def.optJSONArray("channels");
            for (int i = 0; ids != null && i < ids.length(); i++)
            {
                JSONObject c = channels.get(ids.getLong(i));
                if (c != null && visible(user, c))
                    found.add(c);
            }
            ret.put("name", def.getString("name")).put("sortable", def.optBoolean("sortable"));
            JSONArray subLists = new JSONArray();
            JSONArray subIds = def.optJSONArray("lists");
            for (int i = 0; subIds != null && i < subIds.length(); i++)
            {
                JSONObject sub = lists.get(subIds.getLong(i));
                subLists.put(new JSONObject().put("id", sub.getLong("id")).put("name", sub.getString("name")));
            }
            ret.put("lists", subLists);
        }
        return pages(user, ret, found, sorting, start, count);
    }

    /** Channels whose name, publisher, description or tags hold the query, case aside. */
    public synchronized JSONObject search(String user, String query, int sorting, int start, int count) throws JSONException
    {
        String q = query.toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c : channels.values())
        {
            String text = (c.getString("name") + " " + c.optString("publisher") + " " + c.optString("description") + " "
                    + c.optJSONArray("tags")).toLowerCase(Locale.ROOT);
            if (visible(user, c) && text.contains(q))
                found.add(c);
        }
        return pages(user, new JSONObject().put("name", query).put("sortable", true), found, sorting, start, count);
    }

    /** Channels placed within 50 km of the position, nearest first. */
    public synchronized JSONObject suggestions(String user, double lat, double lng) throws JSONException
    {
        List<JSONObject> found = new ArrayList<JSONObject>();
        final Map<JSONObject, Double> distance = new HashMap<JSONObject, Double>();
        for (JSONObject c : channels.values())
        {
            if (visible(user, c) && c.has("lat"))
            {
                double d = distanceM(lat, lng, c.getDouble("lat"), c.getDouble("lng"));
                if (d <= SUGGESTION_RADIUS_M)
                {
                    distance.put(c, d);
                    found.add(c);
                }
            }
        }
        found.sort(Comparator.comparingDouble(distance::get));
        return pages(user, new JSONObject().put("name", "Suggestions").put("sortable", false), found, 0, 0, found.size());
    }

    /** Null for an unknown channel. */
    public synchronized JSONObject detail(String user, long id) throws JSONException
    {
        JSONObject c = channels.get(id);
        if (c == null || !visible(user, c))
            return null;
        JSONObject ret = summary(user, c);
        ret.put("description", c.optString("description")).put("removable", c.optBoolean("removable", true));
        JSONArray subs = c.optJSONArray("subchannels");
        ret.put("subchannels", subs == null ? new JSONArray() : subs);
        JSONObject page = ratings(id, 0, COMMENTS_PER_DETAIL);
        ret.put("comments", page.getJSONArray("comments")).put("moreComments", page.getBoolean("more"));
        JSONArray all = c.getJSONArray("ratings");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("user").equals(user))
                ret.put("myRating", all.getJSONObject(i));
        return ret;
    }

    /** A page of a channel's ratings, newest first. Null for an unknown channel. */
    public synchronized JSONObject ratings(long id, int start, int count) throws JSONException
    {
        JSONObject c = channels.get(id);
        if (c == null)
            return null;
        JSONArray all = c.getJSONArray("ratings");
        JSONArray ret = new JSONArray();
        for (int i = all.length() - 1 - start; i >= 0 && ret.length() < count; i--)
            ret.put(all.getJSONObject(i));
        return new JSONObject().put("comments", ret).put("more", start + count < all.length());
    }

    public synchronized JSONObject listMy(String user) throws JSONException
    {
        JSONArray ret = new JSONArray();
        for (Subscription s : subscriptions(user))
            ret.put(summary(user, channels.get(s.feedId)).put("subscriptionId", s.subscriptionId));
        return new JSONObject().put("channels", ret);
    }

    /**
     * Puts the channel into the user's list. A priced channel is refused unless a test marked it
     * paid. A sequence ID that was done already gets the same answer again.
     */
    public JSONObject subscribe(String user, long feedId, short deckPosition, long sequenceId) throws JSONException
    {
        JSONObject ret;
        synchronized (this)
        {
            ret = doneSequences.get(user + " " + sequenceId);
            if (ret != null)
                return ret;
            JSONObject c = channels.get(feedId);
            if (c == null || !visible(user, c))
                return error(2, "unknown channel " + feedId);
            if (payState(user, c) > 2)
                return error(3, "not paid");
            subscriptions(user);
            List<Subscription> mine = subscriptions.get(user);
            Subscription found = null;
            for (Subscription s : mine)
                if (s.feedId == feedId)
                    found = s;
            if (found == null)
            {
                found = newSubscription(c, deckPosition);
                mine.add(found);
            }
            ret = ok().put("subscriptionId", found.subscriptionId);
            doneSequences.put(user + " " + sequenceId, ret);
        }
        changed(user);
        return ret;
    }

    /** Takes the subscription out of the user's list; one that is gone already is fine. */
    public JSONObject unsubscribe(String user, long subscriptionId, int reason, long sequenceId) throws JSONException
    {
        synchronized (this)
        {
            if (doneSequences.containsKey(user + " " + sequenceId))
                return doneSequences.get(user + " " + sequenceId);
            subscriptions(user);
            if (subscriptions.get(user).removeIf(s -> s.subscriptionId == subscriptionId))
                unsubscribeReasons.merge(reason, 1, Integer::sum);
            doneSequences.put(user + " " + sequenceId, ok());
        }
        changed(user);
        return ok();
    }

    /** For a test's own call only: the user has paid for the priced channel. */
    public synchronized void markPaid(String user, long feedId)
    {
        paid.add(user + " " + feedId);
    }

    /** 0 or 1 as the catalogue says (no price, free); a priced channel is 3 (not paid), or 2 if marked paid. */
    private int payState(String user, JSONObject c)
    {
        int catalogue = c.optInt("payState", 1);
        if (catalogue < 2)
            return catalogue;
        return paid.contains(user + " " + c.optLong("id")) ? 2 : 3;
    }

    public synchronized int unsubscribeReasonCount(int reason)
    {
        return unsubscribeReasons.getOrDefault(reason, 0);
    }

    /** Sets the user's rating (0..10) and comment of a channel in his list. */
    public synchronized JSONObject rate(String user, long feedId, int rating, String comment) throws JSONException
    {
        JSONObject c = channels.get(feedId);
        boolean subscribed = false;
        for (Subscription s : subscriptions(user))
            subscribed |= s.feedId == feedId;
        if (c == null || !subscribed || rating < 0 || rating > 10)
            return error(2, "can't rate channel " + feedId);
        JSONArray all = c.getJSONArray("ratings");
        for (int i = all.length() - 1; i >= 0; i--)
            if (all.getJSONObject(i).getString("user").equals(user))
                all.remove(i);
        all.put(new JSONObject().put("user", user).put("rating", rating).put("comment", comment == null ? "" : comment));
        updated = System.currentTimeMillis();
        return ok();
    }

    /** A known preview code shows its channels to the user. */
    public synchronized JSONObject addPreviewCode(String user, String name, String code) throws JSONException
    {
        for (JSONObject c : channels.values())
        {
            if (code.equals(c.optString("previewCode", null)) && name.trim().length() > 0)
            {
                previewCodes.computeIfAbsent(user, u -> new HashSet<String>()).add(code);
                return ok();
            }
        }
        return new JSONObject().put("resp-succ", false).put("resp-errmsg", "unknown preview code");
    }

    static JSONObject ok() throws JSONException
    {
        return new JSONObject().put("resp-succ", true);
    }

    static JSONObject error(int code, String message) throws JSONException
    {
        return new JSONObject().put("resp-succ", false).put("resp-errcode", code).put("resp-errmsg", message);
    }

    private boolean visible(String user, JSONObject c)
    {
        String code = c.optString("previewCode", null);
        return code == null || previewCodes.getOrDefault(user, new HashSet<String>()).contains(code);
    }

    private Subscription newSubscription(JSONObject c, short deckPosition)
    {
        JSONArray t = c.optJSONArray("tags");
        String[] tags = new String[t == null ? 0 : t.length()];
        for (int i = 0; i < tags.length; i++)
            tags[i] = t.optString(i);
        long id = c.optLong("id");
        return new Subscription(nextSubscriptionId++, id, deckPosition, c.optString("name"), iconUrl(id), tags);
    }

    private int subscriberCount(JSONObject c)
    {
        int n = c.optInt("subscribers");
        for (List<Subscription> l : subscriptions.values())
            for (Subscription s : l)
                if (s.feedId == c.optLong("id"))
                    n++;
        return n;
    }

    /** 0 most subscribers first, 1 newest first, 2 by name. */
    private void sort(List<JSONObject> l, int sorting)
    {
        if (sorting == 0)
            l.sort(Comparator.comparingInt((JSONObject c) -> -subscriberCount(c)));
        else if (sorting == 1)
            l.sort(Comparator.comparing((JSONObject c) -> c.optString("created")).reversed());
        else
            l.sort(Comparator.comparing((JSONObject c) -> c.optString("name")));
    }

    /**
     * Pages of the found channels: of the given sorting, or with sorting -1 the first page of each
     * sorting the list offers (a list that isn't sortable keeps the catalogue's order as sorting 0).
     */
    private JSONObject pages(String user, JSONObject ret, List<JSONObject> found, int sorting, int start, int count) throws JSONException
    {
        boolean sortable = ret.getBoolean("sortable");
        int first = sorting >= 0 ? sorting : 0;
        int last = sorting >= 0 ? sorting : sortable ? 1 : 0;
        JSONArray pages = new JSONArray();
        for (int s = first; s <= last; s++)
        {
            List<JSONObject> sorted = new ArrayList<JSONObject>(found);
            if (sortable)
                sort(sorted, s);
            JSONArray a = new JSONArray();
            for (int i = Math.max(0, start); i < sorted.size() && i < start + count; i++)
                a.put(summary(user, sorted.get(i)));
            pages.put(new JSONObject().put("sorting", s).put("channels", a).put("more", start + count < sorted.size()));
        }
        return ret.put("resp-succ", true).put("updated", updated).put("pages", pages);
    }

    private JSONObject summary(String user, JSONObject c) throws JSONException
    {
        JSONArray all = c.getJSONArray("ratings");
        int sum = 0;
        for (int i = 0; i < all.length(); i++)
            sum += all.getJSONObject(i).getInt("rating");
        long id = c.getLong("id");
        return new JSONObject().put("id", id).put("name", c.getString("name")).put("icon", iconUrl(id))
                .put("publisher", c.optString("publisher")).put("rating", all.length() == 0 ? 0 : Math.round(sum / (float) all.length()))
                .put("ratingCount", all.length()).put("payState", payState(user, c)).put("price", c.optString("price"));
    }

    private void changed(String user)
    {
        for (Consumer<String> l : changeListeners)
            l.accept(user);
    }

    private static double distanceM(double lat1, double lng1, double lat2, double lng2)
    {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
