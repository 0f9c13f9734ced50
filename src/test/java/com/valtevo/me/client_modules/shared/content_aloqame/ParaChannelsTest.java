package com.valtevo.me.client_modules.shared.content_aloqame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.content_aloqame.para_services.ParaServiceController;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import org.junit.After;
import org.junit.Test;

import com.valtevo.trax.client.content.Channel;

import java.io.IOException;

/**
 * CONTENT-18: the favorites, recently used and keep-locked para channels.
 */
public class ParaChannelsTest {

    private final boolean recentlyActivated = DefaultOptions.PARA_CHANNEL_RECENTLY_ACTIVATED;
    private final int recentlyMax = DefaultOptions.PARA_CHANNEL_RECENTLY_MAX_SIZE;

    @After
    public void restoreOptions() {
        DefaultOptions.PARA_CHANNEL_RECENTLY_ACTIVATED = this.recentlyActivated;
        DefaultOptions.PARA_CHANNEL_RECENTLY_MAX_SIZE = this.recentlyMax;
    }

    private static ValtevoMeContentController withFood(PushPluginController ppc, String[] ids) throws IOException {
        ValtevoMeContentController cc = new ValtevoMeContentController(ppc, null, ppc == null ? null : ppc.getTraXClient().getSingleCPUThread());
        cc.load();
        ClientUserEvent[] events = new ClientUserEvent[ids.length];
        for (int i = 0; i < ids.length; i++) {
            events[i] = DistanceAndSortingTest.at(ids[i], 48.0 + i / 100.0);
        }
        ServerFeedTest.send(cc, ServerFeedTest.service(1001, 77, "Food"), events);
        return cc;
    }

    /** lets the TraX thread run what was handed to it */
    static void settle(ValtevoMeContentController cc, long millis) throws InterruptedException {
        Thread.sleep(millis);
        final Object done = new Object();
        synchronized (done) {
            cc.getTraXThread().execute(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            done.wait(5000);
        }
    }

    @Test
    public void favoritesHoldCopiesAndDropThemTwoSecondsAfterUnfavoring() throws Exception {
        PushPluginController ppc = new PushPluginController();
        ValtevoMeContentController cc = withFood(ppc, new String[] {"a"});
        ParaServiceController psc = cc.getParaServiceController();
        IService food = (IService) cc.getChannelToId(1001);
        ServerFeedTest.Heard heard = new ServerFeedTest.Heard();
        cc.addEventListener(heard, food);

        IPushEvent a = food.getEvent("a");
        psc.handleFavoriteChange(a, true);
        settle(cc, 0);
        IService favorites = psc.getFavoritesChannel();
        assertTrue(favorites.hasTag("favs"));
        assertNotSame(a, favorites.getEvent("a"));
        assertTrue(a.isFavorite());
        assertTrue(heard.lines.contains("changed a in 1001 4"));

        // The event comes again from the server: it is flagged at once.
        Channel channel = ServerFeedTest.channel(ServerFeedTest.service(1001, 77, "Food"));
        ServerFeedTest.send(cc, channel, new ClientUserEvent[0], new String[] {"a"});
        ServerFeedTest.send(cc, channel, new ClientUserEvent[] {DistanceAndSortingTest.at("a", 48.0)}, new String[0]);
        a = food.getEvent("a");
        assertTrue(a.isFavorite());

        // Unfavored and favored again within 2 s: the copy stays.
        psc.handleFavoriteChange(a, false);
        settle(cc, 0);
        assertFalse(a.isFavorite());
        assertNotNull(favorites.getEvent("a"));
        psc.handleFavoriteChange(a, true);
        settle(cc, 2200);
        assertNotNull(favorites.getEvent("a"));
        assertTrue(favorites.getEvent("a").isFavorite());

        // Unfavored for good: the copy leaves after 2 s.
        psc.handleFavoriteChange(a, false);
        settle(cc, 1000);
        assertNotNull(favorites.getEvent("a"));
        settle(cc, 1200);
        assertNull(favorites.getEvent("a"));
        assertFalse(food.getEvent("a").isFavorite());
    }

    @Test
    public void recentlyUsedKeepsTheNewestAndKeepLockedOutlivesTheServer() throws Exception {
        DefaultOptions.PARA_CHANNEL_RECENTLY_ACTIVATED = true;
        DefaultOptions.PARA_CHANNEL_RECENTLY_MAX_SIZE = 2;
        ValtevoMeContentController cc = withFood(null, new String[] {"a", "b", "c"});
        ParaServiceController psc = cc.getParaServiceController();
        Service food = (Service) cc.getChannelToId(1001);
        String[] order = {"b", "a", "c"};
        for (int i = 0; i < order.length; i++) {
            ((PushEvent) food.getEvent(order[i])).setReceptionDate(0);
            psc.handleRecentAction(food.getEvent(order[i]));
            Thread.sleep(5);
        }
        IPushEvent[] recent = psc.getRecentChannel().getEvents();
        assertEquals(2, recent.length);
        assertEquals("c", recent[0].getID());
        assertEquals("a", recent[1].getID());
        assertTrue(psc.removeFromRecent("c"));
        assertFalse(psc.removeFromRecent("c"));

        PushEvent b = (PushEvent) food.getEvent("b");
        b.setKeepLocks(DefaultOptions.PARA_CHANNEL_KEEP_LOCKS[0]);
        food.notifyListeners_changed(b, ValtevoMeContentController.CHANGE_CONTENT);
        ServerFeedTest.send(cc, ServerFeedTest.channel(ServerFeedTest.service(1001, 77, "Food")), new ClientUserEvent[0], new String[] {"b"});
        assertNull(food.getEvent("b"));
        assertEquals(b, psc.getPinnedChannel(DefaultOptions.PARA_CHANNEL_KEEP_LOCKS[0]).getEvent("b"));
    }
}
