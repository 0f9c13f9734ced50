/*
 * Tests the social info that the client pulls from the wall server for events. It covers like,
 * comment and check-in data, a like sent to the wall, and an unlike rolled back after the server
 * refuses it. It also checks that comment authors and friends become contacts with names and
 * pictures. Each test starts the servers of its own SocialEngine, often seeds the wall through
 * engine.wall, and then waits with host.await for the asynchronous jobs to land. The likes helper
 * reads the wall's own count to compare with the client's.
 */
package com.valtevo.me.client_modules.shared.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.social.IContact;
import com.valtevo.me.client_modules.shared.gui.social.ISocialInfo;

import org.json.JSONObject;
import standin.WallEndpoints;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

/**
 * the likes, comments and check-ins of events come from the wall server; like and
 * unlike, taken back when the server refuses; the authors' names and pictures are pulled.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialInfoTest {

    /**
     * A new engine per test instance; tearDown stops it whatever the test's outcome.
     */
    private final SocialEngine engine = new SocialEngine();

    @After
    public void tearDown() {
        engine.stop();
    }

    @Test
    public void infoOfTheEventAndItsNeighboursIsPulled() throws Exception {
        engine.servers().start();
        final PushEvent wiesn = engine.event("ev-wiesn", "Oktoberfest", 48.1316, 11.5495);
        final PushEvent hofbraeu = engine.event("ev-hofbraeu", "Hofbräuhaus", 48.1376, 11.5799);
        // The wall is seeded before any pull: bea likes and comments on the Oktoberfest event and
        // likes the Hofbräuhaus.
        engine.wall("like", "un=bea&id=ev-wiesn&like=1");
        engine.wall("comment", "un=bea&nick=Bea&id=ev-wiesn&lt=1&msg=Prost");
        engine.wall("like", "un=bea&id=ev-hofbraeu&like=1");
        final Vector changed = new Vector();
        engine.ppc.addEventListener(new IEventListener() {
            public void handleNewEvent(IPushEvent e, IService in) {}
            public void handleEventRemoved(IPushEvent e, IService in) {}
            public void handleEventChanged(IPushEvent e, IService in, byte changeType) {
                changed.addElement(e);
            }
            public void handleBulkEventChange(IService in, IPushEvent[] removed, IPushEvent[] added) {}
        }, null);

        // Only wiesn is asked for, yet the await also needs a change on hofbraeu, so the nearby
        // event's info must arrive through this same request.
        engine.sc.updateSocialInfo(wiesn, false);

        engine.host.await("the wall's info", () -> changed.contains(wiesn) && changed.contains(hofbraeu));
        ISocialInfo info = wiesn.getSocialInfo();
        assertTrue(info.isLikable());
        assertEquals(2, info.getLikeState());
        assertEquals(1, info.getLikeCountOverall());
        assertEquals("Prost", info.getComments()[0].getMessage());
        assertEquals(1, info.canCheckin());
        assertEquals(1, hofbraeu.getSocialInfo().getLikeCountOverall());
    }

    @Test
    public void likeCountsOnTheWallAndUnlikeIsTakenBackWhenRefused() throws Exception {
        engine.servers().start();
        engine.facebookLogin();
        final PushEvent wiesn = engine.event("ev-wiesn", "Oktoberfest", 48.1316, 11.5495);

        // The like shows in the local state and count at once, before the wall has it; the await
        // then checks that the wall gets it too.
        engine.sc.likeEvent(wiesn, true, false);
        assertEquals(1, wiesn.getSocialInfo().getLikeState());
        assertEquals(1, wiesn.getSocialInfo().getLikeCountOverall());
        engine.host.await("the like on the wall", () -> likes("ev-wiesn") == 1);

        // the user takes the app's access back on Facebook; the unlike is the first to meet it (had
        // the login's check-in pull met it, the app would sign out and unlike as the push user)
        engine.awaitQueuedJobs();
        WallEndpoints.of(engine.host.standIn).facebook.revoke(((Login) engine.sc.getLocalFbContact()).getAccessToken());
        engine.sc.likeEvent(wiesn, false, false);
        // The local state changes at once, before the refused request is rolled back.
        assertEquals(2, wiesn.getSocialInfo().getLikeState());
        // the state is taken back before the count, on the job's thread
        engine.host.await("the unlike taken back", () -> wiesn.getSocialInfo().getLikeState() == 1
                && wiesn.getSocialInfo().getLikeCountOverall() == 1);
        // The wall still counts the earlier like, so the unlike never reached it.
        assertEquals(1, likes("ev-wiesn"));
    }

    @Test
    public void authorsOfCommentsAndCheckinsBecomeContacts() throws Exception {
        engine.servers().start();
        engine.facebookLogin();
        final PushEvent market = engine.event("place-viktualienmarkt", "Viktualienmarkt", 48.1351, 11.5762);
        engine.wall("comment", "un=bea&nick=Bea&id=place-viktualienmarkt&lt=1&msg=Pretzels");

        // The first pull brings the comment; the second, with true, is the one the test expects to
        // bring the authors' names.
        engine.sc.updateSocialInfo(market, false);
        engine.host.await("the comment", () -> market.getSocialInfo().getComments().length == 1);
        // the authors' names come with the next pull, as when the next event shows
        engine.sc.updateSocialInfo(market, true);

        engine.host.await("the commenter's name", () -> named("bea", "Bea"));
        engine.host.await("the friend's name", () -> named("100002", "Bea Hofmann"));
        IContact friend = engine.sc.getContactByID("100002");
        // The friend check-in's author is user 100002, who is also resolved as a contact.
        assertEquals("100002", market.getSocialInfo().getFriendCheckins()[0].getUserId());
        // The picture URL is built on the servers' base address.
        assertEquals(engine.host.standIn.base() + "/facebook/100002/picture", friend.getPictureUrl());
    }

    private boolean named(String id, String name) {
        // Returns false while the contact is unknown (null) or its name has not yet arrived.
        IContact c = engine.sc.getContactByID(id);
        return c != null && name.equals(c.getName());
    }

    /** the event's likes as the wall server counts them */
    private int likes(String eventId) {
        try {
            // The ids parameter is a URL-encoded JSON array of one id, so "ev-wiesn" is sent as
            // ["ev-wiesn"], and the first entry of the answer's events array is read.
            JSONObject info = engine.wall("fetchinfo", "ids=%5B%22" + eventId + "%22%5D").getJSONArray("events").getJSONObject(0);
            return info.getInt("likes");
        } catch (Exception e) {
            // Checked exceptions are wrapped so that the await condition and the assertions can
            // call this without declaring them.
            throw new IllegalStateException(e);
        }
    }
}
