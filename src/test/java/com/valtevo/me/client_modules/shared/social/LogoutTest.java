/*
 * Signs in, checks in and answers at an event, then logs out of Facebook. It then checks that the
 * Facebook state, the check-in place, the event's answer and the stored token and user id are all
 * cleared. The queued jobs are drained before the logout, so the logout is the last step to touch
 * the check-in state.
 */
package com.valtevo.me.client_modules.shared.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * logging out of Facebook forgets the login, also in storage, and the user's check-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private final SocialEngine engine = new SocialEngine();

    @After
    public void tearDown() {
        engine.stop();
    }

    @Test
    public void logoutForgetsTheLoginAndTheCheckins() throws Exception {
        engine.servers().start();
        engine.facebookLogin();
        final PushEvent wiesn = engine.event("ev-wiesn", "Oktoberfest", 48.1316, 11.5495);
        engine.sc.updateSocialInfo(wiesn, false);
        engine.host.await("the check-in option", () -> wiesn.getSocialInfo().canCheckin() == 1);
        engine.sc.checkin(wiesn, null);
        engine.sc.attend(wiesn, (byte) 1);
        // Both the check-in and the answer (attendance state 1) must be in place, so the
        // assertions after the logout show something was cleared.
        engine.host.await("the check-in and answer", () -> wiesn.getSocialInfo().isCheckedIn() == 1
                && ((SocialEventInfo) wiesn.getSocialInfo()).getAttendanceState() == 1);

        // no check-in job still running writes the check-ins back after the logout
        engine.awaitQueuedJobs();
        engine.sc.fbLogout();

        // The assertions read the state right after fbLogout() without any wait, so the clearing
        // is complete when the call returns.
        assertEquals(0, engine.sc.getStatus().getFacebookState());
        assertNull(engine.sc.getStatus().getUserCheckinAttendInfo().getUserCheckinPlaceName());
        assertEquals(0, ((SocialEventInfo) wiesn.getSocialInfo()).getAttendanceState());
        assertNull(SocialStorageAdapter.loadFbAccessToken(engine.storage));
        assertNull(SocialStorageAdapter.loadFbUserID(engine.storage));
    }
}
