/*
 * Maps positions to addresses, with a cache in front of a geocoder. init hands over the geocoder
 * and the background thread that the lookups run on. getAddress then either answers from the cache
 * or starts a lookup whose result reaches the waiter, and abortRequest can withdraw that waiter
 * before the lookup finishes. getCachedAddress only reads the cache.
 */
package com.valtevo.me.client_modules.shared.gui.geocoder;

import com.valtevo.me.client_modules.shared.IGeoCoder;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

/**
 * Addresses of positions, looked up in the background and cached.
 */
public interface ILocationStringCache {

    public void init(IGeoCoder geoCoder, SingleCPUThread backgroundThread);

    /**
     * @return the cached address within maxInaccuracy metres, or null; then the lookup runs and
     *         tells the waiter
     */
    public IAddress getAddress(Coord request, int maxInaccuracy, ILocationStringWaiter waiter);

    /**
     * @return the cached address within maxInaccuracy metres, or null, without a lookup
     */
    public IAddress getCachedAddress(Coord request, int maxInaccuracy);

    public void abortRequest(ILocationStringWaiter toAbort);
}
