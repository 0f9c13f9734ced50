/*
 * Starts the push engine on a running AppHost, feeds it services and events, and marks events
 * kept, read, recently used and favored. It then shuts the engine down and starts a new one to
 * check what was stored. A second test writes one keep-locked para channel into bytes and reads it
 * back through the controller's channel factory. The static option changed here is saved in a
 * field and restored after each test, together with stopping the engine and servers, so later
 * tests see the defaults.
 */
package com.valtevo.me.client_modules.shared.content_aloqame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.content_aloqame.para_services.ParaServiceKeepLocked;
import com.valtevo.me.client_modules.shared.content_core.CoreResult;
import com.valtevo.me.client_modules.shared.content_core.CoreSerialisor;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * services, kept events, the read and notified queues and the para channels are
 * stored when the engine stops and come back when it starts again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContentStorageTest {

    private final boolean recentlyActivated = DefaultOptions.PARA_CHANNEL_RECENTLY_ACTIVATED;
    private final AppHost host = new AppHost();
    private PushPluginController ppc;

    @After
    public void stopEngine() {
        // The second test never starts the engine, so ppc can still be null.
        if (this.ppc != null) {
            this.ppc.shutDown();
        }
        this.host.stopServers();
        DefaultOptions.PARA_CHANNEL_RECENTLY_ACTIVATED = this.recentlyActivated;
    }

    @Test
    public void contentComesBackAfterARestart() throws Exception {
        DefaultOptions.PARA_CHANNEL_RECENTLY_ACTIVATED = true;
        this.host.startServers();
        this.ppc = ParaChannelsTest.start();
        ValtevoMeContentController before = this.ppc.getContentController();
        Service food = ServerFeedTest.service(1001, 77, "Food");
        food.setTags(new String[] {"eat"});
        food.setSortingPriorities(new byte[] {-2, 0});
        Service pizza = ServerFeedTest.service(1004, 80, "Pizza");
        // Pizza is bundled under Food; after the restart, Food's first child has to point back at
        // the restored Food.
        pizza.setBundleID(1001);
        ClientUserEvent[] sent = {DistanceAndSortingTest.at("kept", 48.0), DistanceAndSortingTest.at("read", 48.1),
                DistanceAndSortingTest.at("other", 48.2)};
        ServerFeedTest.send(before, food, sent);
        ServerFeedTest.send(before, pizza, new ClientUserEvent[0]);
        // Re-read from the controller, which holds the instance the sent events went into.
        food = (Service) before.getChannelToId(1001);

        PushEvent kept = (PushEvent) food.getEvent("kept");
        // Lock index 0 ties the event to the keep-locked channel that is looked up by the same
        // value after the restart.
        kept.setKeepLocks(DefaultOptions.PARA_CHANNEL_KEEP_LOCKS[0]);
        food.notifyListeners_changed(kept, ValtevoMeContentController.CHANGE_CONTENT);
        this.ppc.setEventRead(food.getEvent("read"));
        assertFalse(before.wasAlreadyNotified(kept));
        this.ppc.addEventToRecentEventChannel(food.getEvent("other"));
        this.ppc.setEventAsFavorite(food.getEvent("read"), true);
        // Waits until the engine's thread has run the queued favorite and recent updates, so they
        // are in place before shutDown.
        ParaChannelsTest.settle(before, 0);

        this.ppc.shutDown();
        this.ppc = ParaChannelsTest.start();
        ValtevoMeContentController after = this.ppc.getContentController();
        Service food2 = (Service) this.ppc.getServiceToId(1001);
        assertEquals("Food", food2.getName());
        assertTrue(food2.hasTag("eat"));
        assertEquals("[-2, 0]", Arrays.toString(food2.getSortingPriorities()));
        assertSame(food2, food2.getChildServices()[0].getBundle());
        // The service's own events are not stored; only the para channels bring events back.
        assertEquals(0, food2.getEvents().length);

        IService pinned = after.getParaServiceController().getPinnedChannel(DefaultOptions.PARA_CHANNEL_KEEP_LOCKS[0]);
        PushEvent keptAgain = (PushEvent) pinned.getEvent("kept");
        assertEquals(1001, keptAgain.getSubscriptionId());
        // The notified state survives the restart: it was false before and is true after.
        assertTrue(after.wasAlreadyNotified(keptAgain));
        assertNotNull(after.getParaServiceController().getRecentChannel().getEvent("other"));
        assertTrue(after.getParaServiceController().getFavoritesChannel().getEvent("read").isFavorite());

        // Resending the same events lets the restored read and favorite state be applied to new
        // event objects; other was never read.
        ServerFeedTest.send(after, food, sent);
        assertTrue(food2.getEvent("read").getRead());
        assertFalse(food2.getEvent("other").getRead());
        assertTrue(food2.getEvent("read").isFavorite());
    }

    @Test
    public void aKeepLockedChannelReadsBackWithItsLockAndEvents() throws Exception {
        ValtevoMeContentController cc = new ValtevoMeContentController(null, null, null);
        ParaServiceKeepLocked pinned = new ParaServiceKeepLocked(-77, cc, (byte) 2);
        PushEvent event = new PushEvent(DistanceAndSortingTest.at("kept", 48.0), 1001, cc);
        event.setKeepLocks((byte) 2);
        pinned.checkLoadedEvents(new CoreResult[] {event});

        // Writing puts the channel type first as a short; it is read before the channel is built,
        // and then the rest is deserialized.
        CoreSerialisor in = CoreSerialisor.getByteArraySerialisor(CoreSerialisor.serializableAsBytes(pinned));
        ParaServiceKeepLocked read = (ParaServiceKeepLocked) cc.buildEmptyChannel(in.getIn().readShort());
        read.deserialize(in);
        assertEquals(-77, read.getID());
        assertEquals(2, read.getKeepLock());
        assertEquals(1001, ((PushEvent) read.getEvent("kept")).getSubscriptionId());
        // No bytes left means reading consumed exactly what writing produced.
        assertEquals(0, in.getIn().available());
    }
}
