/*
 * Runs the whole app under Robolectric for the social tests. servers() saves DefaultOptions,
 * starts the servers and opens storage. start() launches the overview screen, which brings up the
 * backend, and exposes its PushPluginController and SocialController. stop() leaves the app, stops
 * the servers and restores DefaultOptions. Calls go in the order servers(), any setup on storage
 * or the package manager, start(), then any number of event(), wall() and facebookLogin() calls;
 * leave() followed by start() restarts the app.
 */
package com.valtevo.me.client_modules.shared.social;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;
import com.valtevo.me.client_modules.shared.content_aloqame.ValtevoMeContentController;
import com.valtevo.me.shared.events.PointAnchor;
import com.valtevo.me.client_modules.AppRun;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.OverviewScreen;
import com.valtevo.me.client_modules.android.gui_client.GuiServiceConfiguration;
import com.valtevo.me.client_modules.android.service.ValtevoService;
import com.valtevo.me.client_modules.android.tools.AndroidGuiStorageHandler;
import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.shared.facebook.FacebookConstants;
import com.valtevo.trax.client.android.AndroidStorageHandler;
import com.valtevo.trax.shared.io.IHttpRequestor;
import com.valtevo.trax.shared.shape.Coord;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app as Android starts it (the launcher screen starts the backend service, which starts the
 * engine), on the stand-ins, with the user at Munich's Marienplatz by the app's fake-position
 * setting; its social controller.
 */
public class SocialEngine {

    /** subscription id of the test channel */
    static final long TIPS = 1001;

    /**
     * The user's fake position; events near it, such as the Oktoberfest one about 2 km away, can
     * be checked in at.
     */
    static final Coord MARIENPLATZ = new Coord(48.1374, 11.5755);

    final AppHost host = new AppHost();
    /**
     * Set by servers(), so tests can write a stored login into it before start().
     */
    IStorageHandler storage;
    /**
     * Set by start() and cleared by leave(), which ends this screen only while it is non-null.
     */
    ActivityController<OverviewScreen> deck;
    PushPluginController ppc;
    /**
     * Replaced on every start(), so a restart gives a new controller here.
     */
    SocialController sc;

    /** DefaultOptions as they were before the app configured them, for the tests after this one */
    private final Map<Field, Object> options = new HashMap<Field, Object>();

    /** starts the stand-ins; the app starts with start() */
    SocialEngine servers() throws IOException {
        // Only non-final fields are saved, since stop() sets them back by reflection and setting a
        // final static field throws. The snapshot is taken before the option below is changed, so
        // stop() restores its earlier value.
        for (Field f : DefaultOptions.class.getFields()) {
            if (!Modifier.isFinal(f.getModifiers())) {
                options.put(f, get(f));
            }
        }
        host.startServers();
        // the app's test mode: check-ins at the fake position
        DefaultOptions.USE_FAKE_POSITION_FOR_CHECKIN = true;
        storage = AndroidStorageHandler.init(RuntimeEnvironment.getApplication());
        return this;
    }

    SocialEngine start() {
        // The EULA is accepted and the fake position set before launchDeck, so both are in effect
        // when the app comes up.
        AppRun.eulaAccepted();
        AndroidGuiStorageHandler.instance().setUseFakePosition(true);
        AndroidGuiStorageHandler.instance().setFakePosition(MARIENPLATZ);
        deck = AppRun.launchDeck(host);
        ppc = AppRun.ppc();
        sc = (SocialController) ppc.getSocialController();
        // Every test therefore begins with the app id fetched, and start() blocks until it is.
        host.await("the app id", () -> ((SocialStatus) sc.getStatus()).hasFetchedAppId());
        return this;
    }

    void stop() {
        // leave() runs first, so the backend has ended before the servers it talks to stop.
        leave();
        host.stopServers();
        for (Map.Entry<Field, Object> o : options.entrySet()) {
            try {
                // The null receiver works because every saved field is static.
                o.getKey().set(null, o.getValue());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Object get(Field f) {
        try {
            return f.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the user leaves the app: the screen ends and the GUI leaves the backend, which ends */
    void leave() {
        // A no-op when no screen is running, so stop() is fine after leave() or after servers()
        // alone.
        if (deck != null) {
            deck.pause().stop().destroy();
            deck = null;
            // The service is stopped from its own thread while this thread polls until
            // getActiveInstance() is null.
            new Thread(() -> ValtevoService.stopService(false, GuiServiceConfiguration.NAME)).start();
            host.await("the backend to end", () -> ValtevoService.getActiveInstance() == null);
        }
    }

    /** an event of the user's channel "Munich tips" (created with the first), as the server sent it */
    PushEvent event(final String id, final String headline, double lat, double lng) throws InterruptedException {
        ClientUserEvent ue = new ClientUserEvent();
        ue.setId(id);
        ue.setAnchor(new PointAnchor(new Coord(lat, lng)));
        final ValtevoMeContentController cc = ppc.getContentController();
        // The event is made as part of subscription TIPS.
        final PushEvent event = new PushEvent(ue, TIPS, cc);
        event.getPresentation().setHeadline(headline);
        final CountDownLatch added = new CountDownLatch(1);
        // The channel is looked up on the TraX thread, created on first use, and given the event
        // there. The latch makes event() return only once the event is in the channel.
        cc.getTraXThread().execute(new Runnable() {
            public void run() {
                Service tips = (Service) cc.getChannelToId(TIPS);
                if (tips == null) {
                    tips = new Service(TIPS, cc);
                    tips.setName("Munich tips");
                    cc.injectService(tips);
                }
                tips.addEvent(event);
                added.countDown();
            }
        });
        added.await();
        return event;
    }

    /** what another phone asks the wall server directly, e.g. wall("comment", "un=bea&...") */
    JSONObject wall(String endpoint, String query) throws IOException, JSONException {
        // A plain GET outside the app; for example, wall("userActivities", "at=…") requests base +
        // "/ug/userActivities?at=…". The body must be a JSON object.
        HttpURLConnection c = (HttpURLConnection) new URL(host.standIn.base() + "/ug/" + endpoint + "?" + query).openConnection();
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** an access token for the stand-in's user, as Facebook's sign-in page gives it */
    String signInToken() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(FacebookConstants.GRAPH_URL
                + "/oauth/authorize?client_id=501234567890123&redirect_uri=http://localhost/done").openConnection();
        // The token is taken from the redirect itself, so redirects are not followed.
        c.setInstanceFollowRedirects(false);
        String to = c.getHeaderField("Location");
        // "access_token=" has 13 characters, so the token runs from just after it up to the next
        // '&'. For example, "…#access_token=abc&expires_in=0" gives "abc".
        return to.substring(to.indexOf("access_token=") + 13, to.indexOf('&', to.indexOf("access_token=")));
    }

    void awaitQueuedJobs() {
        awaitQueuedJobs(host, ppc);
    }

    /**
     * Waits until the TraX session's dashboard field 12 has come and every social job queued so
     * far, the check-in pull that field starts among them, is done: a later step is then the first
     * to reach the wall. The worker takes its jobs in order once the user is signed in.
     */
    public static void awaitQueuedJobs(AppHost host, PushPluginController ppc) {
        SocialController sc = (SocialController) ppc.getSocialController();
        final CountDownLatch field = new CountDownLatch(1);
        // The latch drops to zero at the first report of field 12 after this listener is added.
        ppc.getContentController().addDashboardFieldListenerAsynch(new short[] {12}, (id, value) -> field.countDown());
        host.await("dashboard field 12", () -> field.getCount() == 0);
        final CountDownLatch done = new CountDownLatch(1);
        // A no-op job queued behind all the others. The worker takes jobs in order, so when its
        // doProcess runs, every job queued earlier has finished.
        sc.addJob(new SocialJob(sc) {
            protected boolean readyForProcessing() {
                return true;
            }

            // It declares the same needs as the signed-in jobs before it, the app id and a
            // Facebook connection, so the worker takes it under the same conditions.
            public boolean needsAppId() {
                return true;
            }

            public boolean needsFbConnection() {
                return true;
            }

            public void doProcess(SocialWorker worker, IHttpRequestor requestor) {
                done.countDown();
            }
        });
        host.await("the social jobs queued before", () -> done.getCount() == 0);
    }

    /** signs in to Facebook as the login dialog does, with a token from the sign-in page */
    void facebookLogin() throws IOException {
        // The wait covers the asynchronous step that moves the Facebook state to 2 after the token
        // is set.
        sc.setAccessToken(signInToken());
        host.await("Facebook state 2", () -> sc.getStatus().getFacebookState() == 2);
        // the sign-in's check-in pulls are applied before a check-in or answer that follows, which
        // they would otherwise take back until TraX tells the next transaction
        awaitQueuedJobs();
    }
}
