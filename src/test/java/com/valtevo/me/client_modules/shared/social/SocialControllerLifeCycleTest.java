/*
 * Covers two restart paths. A token and user id written to storage before the app starts are taken
 * up and checked at start. A spam report and a check-in made in one run are found again after
 * leave() and a second start(). SocialEngine.start() returns only after the app id is fetched, so
 * values known by then are asserted directly and later ones are awaited.
 */
package com.valtevo.me.client_modules.shared.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * the app's engine creates and inits the social controller, which takes up the stored Facebook
 * login, checks it with Facebook and fetches the app id; at shut-down it stores the check-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialControllerLifeCycleTest {

    private final SocialEngine engine = new SocialEngine();

    @After
    public void tearDown() {
        engine.stop();
    }

    @Test
    public void storedLoginIsCheckedAndCheckinsStoredAtShutDown() throws Exception {
        // Only the servers run here, so storage is ready for the token and user id before start()
        // reads them.
        engine.servers();
        SocialStorageAdapter.storeFbAccessToken(engine.storage, engine.signInToken());
        SocialStorageAdapter.storeFbUserID(engine.storage, "100001");
        engine.start();

        assertEquals(2, engine.sc.getStatus().getFacebookState());
        // start() already waited for the app id, so it can be asserted at once. The name is
        // awaited because it comes from the graph later.
        assertEquals("501234567890123", ((SocialStatus) engine.sc.getStatus()).getFetchedAppId());
        engine.host.await("the name from Facebook", () -> "Alex Lindner".equals(engine.sc.getLocalFbContact().getName()));

        // leave() ends the screen and the backend, and the check-ins stored at that shut-down are
        // what the next line loads.
        engine.leave();
        assertNotNull(SocialStorageAdapter.loadCheckinAttendInfo(engine.storage));
    }

    /** a spam report and a check-in, kept on the phone's SD card, are there again after a restart. */
    @Test
    public void spamReportAndCheckinOutliveARestart() throws Exception {
        engine.servers().start();
        engine.facebookLogin();
        final PushEvent wiesn = engine.event("ev-wiesn", "Oktoberfest", 48.1316, 11.5495);
        // The reported comment is built here with the id "c9", the id the restarted controller is
        // asked about.
        engine.sc.markCommentAsSpam(wiesn, new EventComment("c9", "bea", (byte) 1, "Cheap tickets here", 0));
        engine.sc.updateSocialInfo(wiesn, false);
        engine.host.await("the check-in option", () -> wiesn.getSocialInfo().canCheckin() == 1);
        engine.sc.checkin(wiesn, "Prost!");
        engine.host.await("the check-in", () -> wiesn.getSocialInfo().isCheckedIn() == 1);

        engine.leave();
        assertEquals("Oktoberfest", SocialStorageAdapter.loadCheckinAttendInfo(engine.storage).getUserCheckinPlaceName());
        // start() replaces engine.sc, so the old controller is kept to tell the restarted one
        // apart.
        final SocialController before = engine.sc;
        engine.start();
        engine.host.await("the spam report in the restarted app", () -> engine.ppc.getSocialController() != before
                && ((SocialController) engine.ppc.getSocialController()).isMarkedAsSpam("c9"));
    }
}
