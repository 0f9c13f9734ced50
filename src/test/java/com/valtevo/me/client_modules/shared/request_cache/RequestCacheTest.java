/*
 * Tests LocationStringCache with a fake IGeoCoder whose lookups block on a latch and run on a
 * SingleCPUThread. Two requests are queued before any lookup can finish, one waiter then withdraws
 * with abortRequest, and only then is the latch released. So only the remaining waiter should be
 * called, while both lookups still run. Later requests within the radius are answered from the
 * cache at once, with no callback and no further lookup.
 */
package com.valtevo.me.client_modules.shared.request_cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valtevo.me.client_modules.shared.IGeoCoder;
import com.valtevo.me.client_modules.shared.geocoding.CoreAddress;
import com.valtevo.me.client_modules.shared.geocoding.LocationStringCache;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.me.client_modules.shared.gui.geocoder.ILocationStringWaiter;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import org.junit.Test;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * the location string cache (an ARequestCache) answers from its cache at once, and
 * otherwise pulls the address in the background and hands it to the waiter unless it gave up.
 */
public class RequestCacheTest {

    @Test
    public void addressIsPulledOnceAndHandedToTheWaiterThatStillWaits() throws Exception {
        // Kept closed until both requests are queued and one aborted, so neither lookup can finish
        // early.
        final CountDownLatch release = new CountDownLatch(1);
        // Counts the lookups and numbers the address lines, so the first lookup yields
        // "Marienplatz 1".
        final int[] pulls = new int[1];
        IGeoCoder geoCoder = new IGeoCoder() {
            public IAddress loadAddressToCoord(Coord position) {
                pulls[0]++;
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // If interrupted, the lookup gives no address.
                    return null;
                }
                CoreAddress a = new CoreAddress();
                a.setPosition(position);
                a.setAddressLine("Marienplatz " + pulls[0]);
                return a;
            }
            public IAddress[] loadCoordCandidatesToAddress(IAddress templateAddress) { return null; }
            public IAddress[] loadCoordCandidatesToFreeQuery(String query) { return null; }
            public IAddress loadCoordToAddress(IAddress templateAddress) { return null; }
            public void shutdown() {}
        };
        // Both waiters add to this queue (the quitter a marker string), so any unexpected callback
        // shows up as an extra element.
        final BlockingQueue found = new ArrayBlockingQueue(4);
        ILocationStringWaiter waiter = new ILocationStringWaiter() {
            public void handleLocationStringFound(Coord position, IAddress address) {
                found.add(address);
            }
        };
        ILocationStringWaiter quitter = new ILocationStringWaiter() {
            public void handleLocationStringFound(Coord position, IAddress address) {
                found.add("quitter");
            }
        };
        LocationStringCache cache = new LocationStringCache();
        SingleCPUThread background = new SingleCPUThread("cache");
        cache.init(geoCoder, background);

        // Nothing is cached yet, so null is returned and a lookup is queued.
        assertNull(cache.getAddress(new Coord(48.1374, 11.5755), 25, waiter));
        assertNull(cache.getAddress(new Coord(48.2, 11.6), 25, quitter));
        // Aborted while its lookup is still blocked, so its answer must not reach the quitter.
        cache.abortRequest(quitter);
        release.countDown();

        // Waits up to 5 s for the first answer.
        IAddress address = (IAddress) found.poll(5, TimeUnit.SECONDS);
        assertEquals("Marienplatz 1", address.getAddressLine());
        // 10 m away: within the 25 m asked for, so from the cache
        assertSame(address, cache.getAddress(new Coord(48.13749, 11.5755), 25, waiter));
        assertSame(address, cache.getCachedAddress(new Coord(48.1374, 11.5755), 25));
        // Gives the background thread time for any late callback before checking that none came.
        Thread.sleep(200);
        assertTrue(found.isEmpty());
        // Two lookups: the aborted request still ran, and the cache hits added none.
        assertEquals(2, pulls[0]);
        background.shutDown();
    }
}
