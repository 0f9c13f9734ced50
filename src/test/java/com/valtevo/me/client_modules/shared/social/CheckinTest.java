package com.valtevo.me.client_modules.shared.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.social.ISocialStateListener;
import com.valtevo.me.client_modules.shared.gui.social.ISocialStatus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Vector;

/**
 * check-in and attend, and the sync of the user's check-ins by dashboard field 12;
 * status listeners, and the screen's toast for a check-in refused as too far away; the friends'
 * check-ins channel.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinTest {

    private final SocialEngine engine = new SocialEngine();

    @After
    public void tearDown() {
        engine.stop();
    }

    @Test
    public void checkinAndAttendReachTheWallAndCheckinsFromElsewhereAreSynced() throws Exception {
        engine.servers().start();
        engine.facebookLogin();
        final PushEvent wiesn = engine.event("ev-wiesn", "Oktoberfest", 48.1316, 11.5495);
        final PushEvent hofbraeu = engine.event("ev-hofbraeu", "Hofbräuhaus", 48.1376, 11.5799);
        engine.sc.updateSocialInfo(wiesn, false);
        engine.host.await("the check-in option", () -> wiesn.getSocialInfo().canCheckin() == 1);

        engine.sc.checkin(wiesn, "Prost!");
        engine.sc.attend(wiesn, (byte) 1);
        engine.host.await("the check-in", () -> wiesn.getSocialInfo().isCheckedIn() == 1);
        // the status with the place is set after the event's state, on the check-in's thread
        engine.host.await("the check-in's place", () -> engine.sc.getStatus().getUserCheckinAttendInfo() != null
                && "Oktoberfest".equals(engine.sc.getStatus().getUserCheckinAttendInfo().getUserCheckinPlaceName()));
        engine.host.await("the check-in and answer on the wall", () -> {
            JSONObject a = activities();
            return a.optJSONObject("checkin") != null && a.optJSONArray("attends").length() == 1;
        });
        assertEquals("ev-wiesn", activities().getJSONObject("checkin").getString("placeId"));

        // the user checks in at the Hofbräuhaus on another phone; TraX tells the new transaction (field
        // 12) at the session's next exchange: the ping, or here the position report on the way there
        engine.wall("checkin", "at=" + token() + "&id=ev-hofbraeu&name=Hofbr%C3%A4uhaus"
                + "&lat=48.1376&lng=11.5799&elat=48.1376&elng=11.5799");
        engine.ppc.toggleManualPositioning(true);
        engine.ppc.getTraXClient().getPositioningControl().setManualWGS84Position(48.1376, 11.5799, 0);
        // the update's last step: the status with the new place (the events' states are set before)
        engine.host.await("the check-in from elsewhere",
                () -> "Hofbräuhaus".equals(engine.sc.getStatus().getUserCheckinAttendInfo().getUserCheckinPlaceName()));
        assertEquals(1, hofbraeu.getSocialInfo().isCheckedIn());
        assertEquals(2, wiesn.getSocialInfo().isCheckedIn());
    }

    @Test
    public void listenersHearTheLoginAndACheckinFromTooFarIsRefused() throws Exception {
        engine.servers().start();
        final Vector heard = new Vector();
        engine.sc.addStatusListener(new ISocialStateListener() {
            public void socialStateChanged(ISocialStatus nuStatus) {
                heard.addElement(Integer.valueOf(nuStatus.getFacebookState()));
            }
        });
        engine.facebookLogin();
        assertTrue(heard.contains(Integer.valueOf(2)));
        final PushEvent zugspitze = engine.event("ev-zugspitze", "Zugspitze", 47.4211, 10.9853);
        engine.sc.updateSocialInfo(zugspitze, false);
        engine.host.await("the check-in option", () -> zugspitze.getSocialInfo().canCheckin() == 1);

        engine.sc.checkin(zugspitze, null);
        engine.host.await("the refusal shown", () -> "You are too far away to check in here.".equals(ShadowToast.getTextOfLatestToast()));
        engine.host.await("the check-in taken back", () -> zugspitze.getSocialInfo().isCheckedIn() == 2);
    }

    @Test
    public void friendsCheckinsMakeTheFriendsChannel() throws Exception {
        engine.servers().start();
        engine.facebookLogin();

        engine.host.await("the friends channel", () -> engine.ppc.getServicesWithTag("friends").length == 1
                && engine.ppc.getServicesWithTag("friends")[0].getEvents().length == 2);
        IService friends = engine.ppc.getServicesWithTag("friends")[0];
        Vector names = new Vector();
        for (IPushEvent e : friends.getEvents()) {
            names.addElement(e.getHeadline());
        }
        assertTrue(names.contains("Bea Hofmann") && names.contains("Chris Vogt"));
    }

    private String token() {
        return ((Login) engine.sc.getLocalFbContact()).getAccessToken();
    }

    /** the user's check-in and answers as the wall server keeps them */
    private JSONObject activities() {
        try {
            return engine.wall("userActivities", "at=" + token());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
