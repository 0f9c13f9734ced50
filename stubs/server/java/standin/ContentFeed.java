/*
 * Each method builds the app's own object from JSON and encodes it, service() through
 * CoreSerialisor and event() through ValtevoMeContentController. Missing optional keys keep
 * defaults (state 2, type 0, review max 5, trigger 0), while id, url, number, urgency and a
 * review's value are required and throw JSONException when absent, as does an unknown action type.
 * An event with one action gets that action itself, and with several an ActionList; reviews fill
 * the block array in order, and a pictureDominated block, when present, takes the last slot.
 * Numbers are narrowed by casts to byte or short, so a deck of 70000 becomes 4464.
 */
package standin;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;
import com.valtevo.me.client_modules.shared.content_aloqame.ValtevoMeContentController;
import com.valtevo.me.client_modules.shared.content_core.CoreSerialisor;
import com.valtevo.me.shared.events.Action;
import com.valtevo.me.shared.events.ActionList;
import com.valtevo.me.shared.events.CallAction;
import com.valtevo.me.shared.events.ContentBlock;
import com.valtevo.me.shared.events.ContentBlockList;
import com.valtevo.me.shared.events.EMailAction;
import com.valtevo.me.shared.events.EventPresentation;
import com.valtevo.me.shared.events.MapAction;
import com.valtevo.me.shared.events.PartnerTransactionWebActionProperties;
import com.valtevo.me.shared.events.PictureDominatedContentBlock;
import com.valtevo.me.shared.events.PointAnchor;
import com.valtevo.me.shared.events.RatingContentSnippet;
import com.valtevo.me.shared.events.ReviewContentBlock;
import com.valtevo.me.shared.events.SignalAction;
import com.valtevo.me.shared.events.SmsAction;
import com.valtevo.me.shared.events.StreetViewAction;
import com.valtevo.me.shared.events.TextContentSnippet;
import com.valtevo.me.shared.events.WebAction;
import com.valtevo.trax.shared.shape.Coord;

/**
 * Part of the stand-in server (not the product's server): turns the channels and events of its
 * data files (JSON) into the app's own encoding of a service (a TraX channel's content) and of an
 * event (a channel item's content), with the app's classes.
 * <p>
 * Service: {"id": subscription ID, "feed": feed ID, "name", "icon", "tags": [..], "state": alert
 * level + 1 (default 2), "type", "bundle": parent subscription ID, "sorting": [..], "deck", "config"}.
 * <p>
 * Event: {"id", "headline", "desc", "icon", "snippet": text or {"text", "rating", "stars", "logo"},
 * "actions": [{"type": web|mail|call|sms|map|streetview|signal, "url", "label", "form": {..},
 * "partner": {"program", "benefit", "terms"}, "number", "price", "ref", "urgency"}], "onReceive":
 * an action, "reviews": [{"value", "max", "logo", "stars", "text"}], "pictureDominated": crop
 * allowed, "sort": [..], "trigger": metres, "tz"}; its position is the item's.
 */
public class ContentFeed
{
    public static byte[] service(JSONObject j) throws JSONException, IOException
    {
        Service s = new Service(j.getLong("id"), null);
        s.setFeedID(j.optLong("feed", j.getLong("id")));
        s.setName(j.optString("name", null));
        s.setIconUrl(j.optString("icon", null));
        JSONArray tags = j.optJSONArray("tags");
        if (tags != null)
        {
            String[] t = new String[tags.length()];
            for (int i = 0; i < t.length; i++)
                t[i] = tags.getString(i);
            s.setTags(t);
        }
        s.setServiceState((byte) j.optInt("state", 2));
        s.setServiceType((byte) j.optInt("type", 0));
        s.setBundleID(j.optLong("bundle", 0));
        JSONArray sorting = j.optJSONArray("sorting");
        if (sorting != null)
        {
            byte[] p = new byte[sorting.length()];
            for (int i = 0; i < p.length; i++)
                p[i] = (byte) sorting.getInt(i);
            s.setSortingPriorities(p);
        }
        s.setDeckPosition((short) j.optInt("deck", 0));
        s.setConfigurationURL(j.optString("config", null));
        return CoreSerialisor.serializableAsBytes(s);
    }

    public static byte[] event(JSONObject j, double lat, double lon) throws JSONException, IOException
    {
        ClientUserEvent e = new ClientUserEvent();
        e.setId(j.getString("id"));
        EventPresentation p = new EventPresentation();
        p.setHeadline(j.optString("headline", null));
        p.setDesc(j.optString("desc", null));
        p.setIconUrl(j.optString("icon", null));
        e.setPresentation(p);
        e.setAnchor(new PointAnchor(new Coord(lat, lon)));
        Object snippet = j.opt("snippet");
        if (snippet instanceof JSONObject)
        {
            JSONObject r = (JSONObject) snippet;
            RatingContentSnippet rating = new RatingContentSnippet();
            rating.setText(r.optString("text", null));
            rating.setRating((byte) r.optInt("rating"));
            rating.setStarsImageUrl(r.optString("stars", null));
            rating.setReviewProviderLogoUrl(r.optString("logo", null));
            e.setContentSnippet(rating);
        }
        else if (snippet != null)
            e.setContentSnippet(new TextContentSnippet(snippet.toString()));
        JSONArray actions = j.optJSONArray("actions");
        if (actions != null)
        {
            Action[] a = new Action[actions.length()];
            for (int i = 0; i < a.length; i++)
                a[i] = action(actions.getJSONObject(i));
            e.setOnExecute(a.length == 1 ? a[0] : new ActionList(a));
        }
        if (j.has("onReceive"))
            e.setOnReceive(action(j.getJSONObject("onReceive")));
        JSONArray reviews = j.optJSONArray("reviews");
        int blocks = (reviews == null ? 0 : reviews.length()) + (j.has("pictureDominated") ? 1 : 0);
        if (blocks > 0)
        {
            ContentBlock[] b = new ContentBlock[blocks];
            for (int i = 0; reviews != null && i < reviews.length(); i++)
            {
                JSONObject r = reviews.getJSONObject(i);
                ReviewContentBlock review = new ReviewContentBlock(r.optString("logo", null), r.optString("stars", null),
                        r.optString("text", null));
                review.setValue((byte) r.getInt("value"));
                review.setMaxValue((byte) r.optInt("max", 5));
                b[i] = review;
            }
            if (j.has("pictureDominated"))
                b[blocks - 1] = new PictureDominatedContentBlock(j.getBoolean("pictureDominated"));
            e.setContentBlockList(new ContentBlockList(b));
        }
        JSONArray sort = j.optJSONArray("sort");
        if (sort != null)
        {
            short[] s = new short[sort.length()];
            for (int i = 0; i < s.length; i++)
                s[i] = (short) sort.getInt(i);
            e.setAdditionalSortingIndices(s);
        }
        e.setTriggerDistanceMeters(j.optInt("trigger", 0));
        if (j.has("tz"))
            e.setExtensionData(new JSONObject().put("tz", j.getString("tz")).toString());
        return ValtevoMeContentController.encodeEvent(e);
    }

    private static Action action(JSONObject j) throws JSONException
    {
        String type = j.getString("type");
        Action a;
        if (type.equals("web"))
        {
            WebAction web = new WebAction(j.getString("url"));
            if (j.has("form"))
                web.setInputForm(j.getJSONObject("form").toString());
            JSONObject partner = j.optJSONObject("partner");
            if (partner != null)
            {
                PartnerTransactionWebActionProperties p = new PartnerTransactionWebActionProperties();
                p.setPartnerProgramID((short) partner.getInt("program"));
                p.setBenefit(partner.optString("benefit", null));
                p.setTermsID(partner.optInt("terms"));
                web.setWebActionProperties(p);
            }
            a = web;
        }
        else if (type.equals("mail"))
        {
            EMailAction mail = new EMailAction((byte) j.optInt("ref", -1));
            mail.setUrl(j.optString("url", null));
            a = mail;
        }
        else if (type.equals("call"))
            a = new CallAction(j.getString("number"), j.optString("price", null));
        else if (type.equals("sms"))
            a = new SmsAction(j.getString("number"));
        else if (type.equals("map"))
            a = new MapAction();
        else if (type.equals("streetview"))
            a = new StreetViewAction();
        else if (type.equals("signal"))
            a = new SignalAction((byte) j.getInt("urgency"));
        else
            throw new JSONException("unknown action type " + type);
        a.setCustomLabel(j.optString("label", null));
        return a;
    }
}
