package com.valtevo.me.client_modules.shared.content_aloqame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.trax.client.IStorageHandler;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * CONTENT-17: services, kept events, the read and notified queues and the para channels are
 * stored and come back after a restart.
 */
public class ContentStorageTest {

    /** keeps what is stored in memory, as the device's storage would */
    static class MemoryStorage implements IStorageHandler {
        final Hashtable data = new Hashtable();

        public byte[] read(String key) {
            return (byte[]) this.data.get(key);
        }

        public byte[] read(String key, byte storageHint) {
            return read(key);
        }

        public boolean store(String key, byte[] bytes) {
            this.data.put(key, bytes);
            return true;
        }

        public boolean store(String key, byte[] bytes, byte storageHint) {
            return store(key, bytes);
        }

        public void reset() {
            this.data.clear();
        }
    }

    private final boolean recentlyActivated = DefaultOptions.PARA_CHANNEL_RECENTLY_ACTIVATED;

    @After
    public void restoreOptions() {
        DefaultOptions.PARA_CHANNEL_RECENTLY_ACTIVATED = this.recentlyActivated;
    }

    @Test
    public void contentComesBackAfterARestart() throws Exception {
        DefaultOptions.PARA_CHANNEL_RECENTLY_ACTIVATED = true;
        MemoryStorage storage = new MemoryStorage();
        PushPluginController ppc = new PushPluginController();
        ValtevoMeContentController before = new ValtevoMeContentController(ppc, storage, ppc.getTraXClient().getSingleCPUThread());
        before.load();
        Service food = ServerFeedTest.service(1001, 77, "Food");
        food.setTags(new String[] {"eat"});
        food.setSortingPriorities(new byte[] {-2, 0});
        Service pizza = ServerFeedTest.service(1004, 80, "Pizza");
        pizza.setBundleID(1001);
        ClientUserEvent[] sent = {DistanceAndSortingTest.at("kept", 48.0), DistanceAndSortingTest.at("read", 48.1),
                DistanceAndSortingTest.at("other", 48.2)};
        ServerFeedTest.send(before, food, sent);
        ServerFeedTest.send(before, pizza, new ClientUserEvent[0]);
        food = (Service) before.getChannelToId(1001);

        PushEvent kept = (PushEvent) food.getEvent("kept");
        kept.setKeepLocks(DefaultOptions.PARA_CHANNEL_KEEP_LOCKS[0]);
        food.notifyListeners_changed(kept, ValtevoMeContentController.CHANGE_CONTENT);
        before.setEventRead(food.getEvent("read"));
        assertFalse(before.wasAlreadyNotified(kept));
        before.getParaServiceController().handleRecentAction(food.getEvent("other"));
        before.getParaServiceController().handleFavoriteChange(food.getEvent("read"), true);
        ParaChannelsTest.settle(before, 0);
        before.store();

        ValtevoMeContentController after = new ValtevoMeContentController(null, storage, null);
        after.load();
        Service food2 = (Service) after.getChannelToId(1001);
        assertEquals("Food", food2.getName());
        assertTrue(food2.hasTag("eat"));
        assertEquals("[-2, 0]", Arrays.toString(food2.getSortingPriorities()));
        assertSame(food2, food2.getChildServices()[0].getBundle());
        assertEquals(0, food2.getEvents().length);

        IService pinned = after.getParaServiceController().getPinnedChannel(DefaultOptions.PARA_CHANNEL_KEEP_LOCKS[0]);
        PushEvent keptAgain = (PushEvent) pinned.getEvent("kept");
        assertEquals(1001, keptAgain.getSubscriptionId());
        assertTrue(after.wasAlreadyNotified(keptAgain));
        assertNotNull(after.getParaServiceController().getRecentChannel().getEvent("other"));
        assertTrue(after.getParaServiceController().getFavoritesChannel().getEvent("read").isFavorite());

        ServerFeedTest.send(after, food, sent);
        assertTrue(food2.getEvent("read").getRead());
        assertFalse(food2.getEvent("other").getRead());
        assertTrue(food2.getEvent("read").isFavorite());
    }
}
