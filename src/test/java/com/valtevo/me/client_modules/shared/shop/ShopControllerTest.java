/*
 * Drives the store controller of a running engine against servers started by AppHost. The tests
 * reach into the servers' ShopEndpoints and TraxEndpoints to change what they hold. start clears
 * storage, and restart then writes the account into storage and initialises the controller; the
 * After method shuts the engine and servers down after each test. Lists are loaded asynchronously,
 * so waitLoaded waits for loading state 3 before a list is read. ids renders a list's channel IDs
 * in order so a whole list can be compared as one string.
 */
package com.valtevo.me.client_modules.shared.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.AndroidPlatformFactory;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StorageAdapter;
import com.valtevo.me.client_modules.shared.gui.shop.IShopChannel;
import com.valtevo.me.client_modules.shared.gui.shop.IShopController;
import com.valtevo.me.client_modules.shared.gui.shop.IShopJob;
import com.valtevo.me.client_modules.shared.gui.shop.IShopList;
import com.valtevo.me.client_modules.shared.gui.shop.IShopSuggestionsController;
import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.shared.shape.Coord;

import standin.ShopEndpoints;
import standin.ShopStore;
import standin.TraxEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The store's controller in the running engine, for what no screen reaches: suggestions, the
 * new-content badge, the life cycle with its stored jobs and the job queue's retries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShopControllerTest {

    private final AppHost host = new AppHost();
    private PushPluginController ppc;

    @After
    public void stopEngine() {
        // Null when a test failed before its engine was started.
        if (ppc != null) {
            ppc.shutDown();
        }
        host.stopServers();
    }

    /** a first start: nothing stored but the account */
    private PushPluginController start(Coord fakePosition) {
        IStorageHandler storage = new AndroidPlatformFactory(RuntimeEnvironment.getApplication()).getStorageHandler();
        // Clearing storage means no jobs or subscriptions from an earlier test carry over.
        storage.reset();
        return restart(fakePosition);
    }

    private PushPluginController restart(Coord fakePosition) {
        AndroidPlatformFactory factory = new AndroidPlatformFactory(RuntimeEnvironment.getApplication());
        IStorageHandler storage = factory.getStorageHandler();
        // The account is written on every start, since start has just cleared storage.
        storage.store(StorageAdapter.STORAGE_KEY_USER_NAME, "demo".getBytes(), (byte) 0);
        storage.store(StorageAdapter.STORAGE_KEY_PASSWORD, "demo-secret".getBytes(), (byte) 0);
        PushPluginController p = (PushPluginController) PushPluginController.instance();
        p.init(factory, fakePosition, null, null, null);
        return p;
    }

    private void waitLoaded(final IShopJob job) {
        assertTrue(host.waitFor(new AppHost.Condition() {
            public boolean holds() {
                // Waits up to 20 s for loading state 3, which these tests take as loaded.
                return job.getLoadingState() == 3;
            }
        }, 20000));
    }

    /** the channels around the position; a move of more than 25 km loads those of the new place. */
    @Test
    public void suggestionsFollowThePosition() throws Exception {
        host.startServers();
        ppc = start(null);
        ppc.toggleManualPositioning(true);
        // The position is set before suggestions are requested, so the first list is for this
        // place.
        ppc.getTraXClient().getPositioningControl().setManualWGS84Position(48.137, 11.575, 0);
        IShopSuggestionsController suggestions = ppc.getShopController().getSuggestionsController();
        IShopList here = suggestions.getSuggestions();
        waitLoaded(here);
        assertEquals("[104, 105, 111, 109]", ids(here));
        // Asked again without a move, the controller returns the same list object.
        assertSame(here, suggestions.getSuggestions());

        // The new place is far more than 25 km away: the latitude alone differs by 0.717°, about
        // 80 km.
        ppc.getTraXClient().getPositioningControl().setManualWGS84Position(47.42, 10.98, 0);
        assertTrue(host.waitFor(new AppHost.Condition() {
            public boolean holds() {
                // Waits until the controller has taken the new position, or getSuggestions could
                // still return the old list.
                Coord latest = ((ShopController) ppc.getShopController()).getLatestPosition();
                return latest != null && latest.getLat() == 47.42;
            }
        }, 20000));
        IShopList there = suggestions.getSuggestions();
        waitLoaded(there);
        assertEquals("[108]", ids(there));
    }

    /** the store has new content when a list tells of a change after the user was last in it. */
    @Test
    public void newContentSinceTheStoreWasEntered() throws Exception {
        host.startServers();
        ppc = start(new Coord(48.137, 11.575));
        IShopController sc = ppc.getShopController();
        // The store is entered before the list loads, so the first load shows no new content.
        sc.channelStoreEntered();
        IShopList featured = sc.getFeaturedChannels(true);
        waitLoaded(featured);
        assertFalse(sc.hasNewContent());

        // A new rating on channel 101 changes the server's list after the user entered;
        // forceUpdate reloads it.
        ShopEndpoints.store(host.standIn).rate("alice", 101, 10, "great");
        sc.forceUpdate(featured);
        waitLoaded(featured);
        assertTrue(sc.hasNewContent());
        // Entering the store again clears the flag.
        sc.channelStoreEntered();
        assertFalse(sc.hasNewContent());
    }

    /**
     * on a first run the store hears of the services (here the placeholder of a
     * subscription), and a subscription the server didn't get before the engine stopped is stored
     * and sent after the next start.
     */
    @Test
    public void pendingSubscriptionIsSentAfterARestart() throws Exception {
        host.startServers();
        ppc = start(new Coord(48.137, 11.575));
        IShopController sc = ppc.getShopController();
        // Servers are stopped before subscribing, so the subscription cannot reach the server and
        // stays pending.
        host.stopServers();
        sc.subscribeToChannel(sc.getTrialShopChannelToID(104), null, (short) 5);
        IShopChannel lunch = sc.getShopChannelToID(104);
        // The channel counts as subscribed locally at once, though the server never heard of it.
        assertTrue(lunch.isCurrentlySubscribed());
        ppc.shutDown();

        host.startServers();
        final ShopStore server = ShopEndpoints.store(host.standIn);
        // restart, not start, so storage is kept and the pending subscription is sent after login.
        ppc = restart(new Coord(48.137, 11.575));
        assertTrue(host.waitFor(new AppHost.Condition() {
            public boolean holds() {
                // Done once the server holds a subscription to feed 104 at deck position 5, the
                // position given when subscribing.
                for (ShopStore.Subscription s : server.subscriptions("demo")) {
                    if (s.feedId == 104 && s.deckPosition == 5) {
                        return true;
                    }
                }
                return false;
            }
        }, 20000));
    }

    /** The job queue sends a request again, with a new nonce, when the server refused the old one. */
    @Test
    public void jobIsRetriedAfterAnInvalidNonce() throws Exception {
        host.startServers();
        ppc = start(new Coord(48.137, 11.575));
        IShopController sc = ppc.getShopController();
        waitLoaded(sc.getFeaturedChannels(true));
        // The server forgets its nonces, so the next request is refused and the queue must send it
        // again with a new nonce.
        TraxEndpoints.forgetNonces();
        IShopList categories = sc.getCategories(false);
        // This update is the request that is refused first.
        sc.requestUpdate(categories);
        waitLoaded(categories);
        // Four categories arrive only if the retry succeeded.
        assertEquals(4, categories.getCategories().length);
    }

    private static String ids(IShopList list) {
        StringBuilder b = new StringBuilder();
        for (IShopJob c : list.getChannels()) {
            // The separator goes before every entry but the first.
            b.append(b.length() == 0 ? "" : ", ").append(((IShopChannel) c).getID());
        }
        return "[" + b + "]";
    }
}
