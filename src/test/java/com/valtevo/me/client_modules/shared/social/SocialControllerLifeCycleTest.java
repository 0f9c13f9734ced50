package com.valtevo.me.client_modules.shared.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SOCIAL-1: the app's engine creates and inits the social controller, which takes up the stored Facebook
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
        engine.servers();
        SocialStorageAdapter.storeFbAccessToken(engine.storage, engine.signInToken());
        SocialStorageAdapter.storeFbUserID(engine.storage, "100001");
        engine.start();

        assertEquals(2, engine.sc.getStatus().getFacebookState());
        assertEquals("501234567890123", ((SocialStatus) engine.sc.getStatus()).getFetchedAppId());
        engine.host.await("the name from Facebook", () -> "Alex Lindner".equals(engine.sc.getLocalFbContact().getName()));

        engine.leave();
        assertNotNull(SocialStorageAdapter.loadCheckinAttendInfo(engine.storage));
    }
}
