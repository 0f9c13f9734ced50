/*
 * Fetches friends' check-ins from the social layer, with the device's latest position when known,
 * and turns each one into a PushEvent in the personal service's channel. Parsing runs on the
 * worker that calls doProcess; show is then queued on the content controller's thread, where it
 * creates the channel if needed and replaces its whole event list. A malformed answer becomes an
 * IOException and leaves the channel as it was.
 */
package com.valtevo.me.client_modules.shared.content_aloqame.pull_services;

import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;
import com.valtevo.me.client_modules.shared.content_aloqame.ValtevoMeContentController;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.social.SocialController;
import com.valtevo.me.client_modules.shared.social.SocialJob;
import com.valtevo.me.client_modules.shared.social.SocialWorker;
import com.valtevo.me.client_modules.shared.social_connect.SocialLayer;
import com.valtevo.me.shared.events.PointAnchor;
import com.valtevo.me.shared.events.TextContentSnippet;
import com.valtevo.me.shared.facebook.FacebookConnectionException;
import com.valtevo.trax.shared.content.personal.PersonalService;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.json.JSONArray;
import com.valtevo.trax.shared.json.JSONException;
import com.valtevo.trax.shared.json.JSONObject;
import com.valtevo.trax.shared.shape.Coord;

import java.io.IOException;

/**
 * Pulls the Facebook friends' current check-ins from the wall server into a channel of their own
 * (the personal service's id, tagged "friends", which the deck's friends page shows): one event per
 * check-in, headed by the friend's name and picture, with the place as snippet and position.
 */
public class FriendsChannelPullJob extends SocialJob {

    private final ValtevoMeContentController contentController;
    private final PersonalService personalService;

    public FriendsChannelPullJob(ValtevoMeContentController contentController, SocialController socialController,
            PersonalService personalService) {
        super(socialController);
        this.contentController = contentController;
        this.personalService = personalService;
    }

    protected boolean readyForProcessing() {
        // The job runs only while this option turns the friends channel on.
        return DefaultOptions.ACTIVATE_FRIENDS_CHECKINS_CHANNEL;
    }

    public void doProcess(SocialWorker facebookWorker, IHttpRequestor requestor) throws IOException,
            FacebookConnectionException {
        SocialLayer layer = socialController.getSocialLayer();
        StringBuffer query = layer.userQuery(socialController);
        Coord pos = socialController.getPushPluginController().getLatestPosition();
        // The position parameters are added only when a latest position is known; otherwise the
        // query is sent without them.
        if (pos != null) {
            SocialLayer.param(query, "lat", String.valueOf(pos.getLat()));
            SocialLayer.param(query, "lng", String.valueOf(pos.getLon()));
        }
        final PushEvent[] checkins;
        try {
            // The answer must contain a checkins array, or the JSONException becomes an
            // IOException below.
            JSONArray answer = layer.request((byte) 46, query).getJSONArray("checkins");
            checkins = new PushEvent[answer.length()];
            for (int i = 0; i < checkins.length; i++) {
                JSONObject c = answer.getJSONObject(i);
                ClientUserEvent ue = new ClientUserEvent();
                // The same friend at the same place always gets the same ID: uid 7 at placeId 12
                // gives 7@12.
                ue.setId(c.getString("uid") + "@" + c.getString("placeId"));
                ue.setAnchor(new PointAnchor(new Coord(c.getDouble("lat"), c.getDouble("lng"))));
                // A missing place name or name falls back to an empty string and a missing pic to
                // null, while a missing uid, placeId, lat, lng or time throws JSONException.
                ue.setContentSnippet(new TextContentSnippet(c.optString("placeName", "")));
                checkins[i] = new PushEvent(ue, personalService.getId(), contentController);
                checkins[i].getPresentation().setHeadline(c.optString("name", ""));
                checkins[i].getPresentation().setIconUrl(c.optString("pic", null));
                checkins[i].setReceptionDate(c.getLong("time"));
            }
        } catch (JSONException e) {
            // The IOException is the exception doProcess declares, and nothing is shown.
            throw new IOException("[FriendsChannelPullJob] invalid answer: " + e);
        }
        // checkins is final so the anonymous Runnable can use it, and the channel is touched only
        // on the content thread.
        contentController.getTraXThread().execute(new Runnable() {
            public void run() {
                show(checkins);
            }
        });
    }

    /** puts the check-ins in place of those the channel showed; runs on the content's thread */
    private void show(PushEvent[] checkins) {
        Service friends = (Service) contentController.getChannelToId(personalService.getId());
        // On first use the channel is built with the personal service's ID, the name Friends and
        // the tag friends, then injected into the controller.
        if (friends == null) {
            friends = new Service(personalService.getId(), contentController);
            friends.setName("Friends");
            friends.setTags(new String[] {"friends"});
            contentController.injectService(friends);
        }
        // Every event shown before is removed and the new set is added, so an empty answer empties
        // the channel and a check-in that is no longer reported disappears.
        IPushEvent[] old = friends.getEvents();
        for (int i = 0; i < old.length; i++) {
            friends.removeEvent((PushEvent) old[i]);
        }
        for (int i = 0; i < checkins.length; i++) {
            friends.addEvent(checkins[i]);
        }
    }

    public boolean needsAppId() {
        return false;
    }

    public boolean needsFbConnection() {
        // The job needs a social network connection but no app ID.
        return true;
    }

    public String toString() {
        return "FriendsChannelPullJob";
    }
}
