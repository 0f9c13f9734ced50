/*
 * Tests the favorites, recently used and keep-locked para channels against a live engine. Before
 * each test the servers start and the engine is initialised through the push plugin controller.
 * After each test the engine shuts down, the servers stop, and the two static defaults the second
 * test overwrites are put back. withFood feeds service 1001 with events into the controller.
 * settle then waits until the engine's thread has run what the feed and the favorite calls handed
 * it, so the assertions see their effects.
 */
package com.valtevo.me.client_modules.shared.content_aloqame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.AndroidPlatformFactory;
import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.content_aloqame.para_services.ParaServiceController;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.trax.client.content.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

/**
 * the favorites, recently used and keep-locked para channels, run by the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParaChannelsTest {

    /**
     * JUnit builds a fresh instance for each test, so this copy holds the static default from
     * before the test runs. stopEngine writes it back, so a test that changes it cannot leak the
     * change into later tests.
     */
    private final boolean recentlyActivated = DefaultOptions.PARA_CHANNEL_RECENTLY_ACTIVATED;
    private final int recentlyMax = DefaultOptions.PARA_CHANNEL_RECENTLY_MAX_SIZE;
    private final AppHost host = new AppHost();
    private PushPluginController ppc;

    @Before
    public void startEngine() throws IOException {
        // The servers start before the engine is initialised, and stopEngine shuts the engine down
        // before stopping them.
        this.host.startServers();
        this.ppc = start();
    }

    @After
    public void stopEngine() {
        this.ppc.shutDown();
        this.host.stopServers();
        // These static options are shared by every test in the run, so they are restored even
        // though only one test sets them.
        DefaultOptions.PARA_CHANNEL_RECENTLY_ACTIVATED = this.recentlyActivated;
        DefaultOptions.PARA_CHANNEL_RECENTLY_MAX_SIZE = this.recentlyMax;
    }

    /** starts the engine as the backend service does */
    static PushPluginController start() {
        PushPluginController ppc = (PushPluginController) PushPluginController.instance();
        ppc.init(new AndroidPlatformFactory(RuntimeEnvironment.getApplication()), null, null, null, null);
        return ppc;
    }

    /** the server sends the service 1001 "Food" with events of the given IDs */
    static Service withFood(ValtevoMeContentController cc, String[] ids) throws IOException {
        // Each event lies 0.01 degrees further north than the one before: ids {"a","b","c"} give
        // latitudes 48.00, 48.01 and 48.02. The division by 100.0 is floating point, so i / 100 as
        // integers would not do this.
        ClientUserEvent[] events = new ClientUserEvent[ids.length];
        for (int i = 0; i < ids.length; i++) {
            events[i] = DistanceAndSortingTest.at(ids[i], 48.0 + i / 100.0);
        }
        ServerFeedTest.send(cc, ServerFeedTest.service(1001, 77, "Food"), events);
        // The channel stored under 1001 is cast to Service; a different channel type there would
        // throw ClassCastException.
        return (Service) cc.getChannelToId(1001);
    }

    /** lets the engine's thread run what was handed to it, after waiting the given time */
    static void settle(ValtevoMeContentController cc, long millis) throws InterruptedException {
        // The sleep comes first so that timers due within the given time fire before the check
        // below.
        Thread.sleep(millis);
        final Object done = new Object();
        // The monitor is taken before the runnable is handed over. The runnable cannot enter its
        // own synchronized block until wait releases the monitor, so its notify cannot come before
        // the wait and be lost.
        synchronized (done) {
            cc.getTraXThread().execute(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            // After 5 s the wait returns without any error, even if the runnable never ran.
            done.wait(5000);
        }
    }

    @Test
    public void favoritesHoldCopiesAndDropThemTwoSecondsAfterUnfavoring() throws Exception {
        ValtevoMeContentController cc = this.ppc.getContentController();
        IService food = withFood(cc, new String[] {"a"});
        ServerFeedTest.Heard heard = new ServerFeedTest.Heard();
        this.ppc.addEventListener(heard, food);

        // The favorites channel is there from the start, for the deck's favorites page.
        IService favorites = cc.getParaServiceController().getFavoritesChannel();
        assertEquals(favorites, this.ppc.getServicesWithTag("favs")[0]);
        assertEquals(0, favorites.getEvents().length);

        IPushEvent a = food.getEvent("a");
        this.ppc.setEventAsFavorite(a, true);
        settle(cc, 0);
        // The favorites channel holds its own object for "a", not the one in the Food service.
        assertNotSame(a, favorites.getEvent("a"));
        assertTrue(a.isFavorite());
        assertTrue(heard.lines.contains("changed a in 1001 4"));

        // The event comes again from the server: it is flagged at once.
        Channel channel = ServerFeedTest.channel(ServerFeedTest.service(1001, 77, "Food"));
        // The event is first removed and then sent again, so Food gets a new object for "a". That
        // object must be looked up again and must carry the favorite flag without a new call.
        ServerFeedTest.send(cc, channel, new ClientUserEvent[0], new String[] {"a"});
        ServerFeedTest.send(cc, channel, new ClientUserEvent[] {DistanceAndSortingTest.at("a", 48.0)}, new String[0]);
        a = food.getEvent("a");
        assertTrue(a.isFavorite());

        // Unfavored and favored again within 2 s: the copy stays.
        this.ppc.setEventAsFavorite(a, false);
        settle(cc, 0);
        assertFalse(a.isFavorite());
        assertNotNull(favorites.getEvent("a"));
        this.ppc.setEventAsFavorite(a, true);
        // 2200 ms is longer than the 2 s removal delay, so a removal still pending from the
        // unfavoring would have happened by now.
        settle(cc, 2200);
        assertNotNull(favorites.getEvent("a"));
        assertTrue(favorites.getEvent("a").isFavorite());
        // It is still known where it came from: coming again from the server, it is flagged.
        ServerFeedTest.send(cc, channel, new ClientUserEvent[0], new String[] {"a"});
        ServerFeedTest.send(cc, channel, new ClientUserEvent[] {DistanceAndSortingTest.at("a", 48.0)}, new String[0]);
        a = food.getEvent("a");
        assertTrue(a.isFavorite());

        // Unfavored for good: the copy leaves after 2 s.
        this.ppc.setEventAsFavorite(a, false);
        // After 1000 ms the copy must still be there; after a further 1200 ms, 2200 ms in all, it
        // must be gone.
        settle(cc, 1000);
        assertNotNull(favorites.getEvent("a"));
        settle(cc, 1200);
        assertNull(favorites.getEvent("a"));
        assertFalse(food.getEvent("a").isFavorite());
    }

    @Test
    public void recentlyUsedKeepsTheNewestAndKeepLockedOutlivesTheServer() throws Exception {
        // Both options are restored in stopEngine.
        DefaultOptions.PARA_CHANNEL_RECENTLY_ACTIVATED = true;
        DefaultOptions.PARA_CHANNEL_RECENTLY_MAX_SIZE = 2;
        ValtevoMeContentController cc = this.ppc.getContentController();
        Service food = withFood(cc, new String[] {"a", "b", "c"});
        String[] order = {"b", "a", "c"};
        // The events are added in the order b, a, c, with a 5 ms pause between them. With a
        // maximum of 2, the channel keeps c then a, newest first, and b is dropped.
        for (int i = 0; i < order.length; i++) {
            this.ppc.addEventToRecentEventChannel(food.getEvent(order[i]));
            Thread.sleep(5);
        }
        ParaServiceController psc = cc.getParaServiceController();
        IPushEvent[] recent = psc.getRecentChannel().getEvents();
        assertEquals(2, recent.length);
        assertEquals("c", recent[0].getID());
        assertEquals("a", recent[1].getID());
        // The first removal finds "c" and returns true; the second finds nothing and returns
        // false.
        assertTrue(psc.removeFromRecent("c"));
        assertFalse(psc.removeFromRecent("c"));

        PushEvent b = (PushEvent) food.getEvent("b");
        // b gets the first keep lock, and listeners are told its content changed before the server
        // removes it.
        b.setKeepLocks(DefaultOptions.PARA_CHANNEL_KEEP_LOCKS[0]);
        food.notifyListeners_changed(b, ValtevoMeContentController.CHANGE_CONTENT);
        ServerFeedTest.send(cc, ServerFeedTest.channel(ServerFeedTest.service(1001, 77, "Food")), new ClientUserEvent[0],
                new String[] {"b"});
        assertNull(food.getEvent("b"));
        // b is gone from Food but still held by the pinned channel for that lock.
        assertEquals(b, psc.getPinnedChannel(DefaultOptions.PARA_CHANNEL_KEEP_LOCKS[0]).getEvent("b"));
    }
}
