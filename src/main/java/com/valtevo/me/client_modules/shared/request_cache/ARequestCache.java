/*
 * Subclasses supply the storage (getFromCache, addToCache), the query itself (pullData) and the
 * delivery to waiters (notifyWaiter, waiterRemoved); this class puts them in order. init has to
 * run before getData, since getData hands its work to the background thread that init stores. The
 * waiters vector is shared by the calling thread and the background thread, and Vector's
 * synchronized methods guard each add and remove.
 */
package com.valtevo.me.client_modules.shared.request_cache;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import java.io.IOException;
import java.util.Vector;

/**
 * A cache of answers to slow requests. getData returns a cached answer at once; otherwise it
 * returns null, pulls the answer on the background thread, caches it unless it is null, and hands
 * it to the waiter, unless the waiter was removed by abortRequest in the meantime. A null answer
 * and a failed pull both reach the waiter as null; neither is cached.
 */
public abstract class ARequestCache {

    /** what the subclass asks in pullData (e.g. the geocoder) */
    protected Object requestor;

    private SingleCPUThread backgroundThread;

    /** the waiters whose requests are still being pulled */
    private final Vector waiters = new Vector();

    public void init(Object requestor, SingleCPUThread backgroundThread) {
        this.requestor = requestor;
        this.backgroundThread = backgroundThread;
    }

    /**
     * Requests are not merged: two calls for the same uncached request queue two pulls, and a
     * waiter added twice gets two callbacks.
     */
    public Object getData(final Object request, final Object waiter) {
        Object cached = getFromCache(request);
        if (cached == null) {
            // A null waiter still starts the pull, which then only fills the cache, and nobody is
            // notified.
            if (waiter != null) {
                waiters.addElement(waiter);
            }
            backgroundThread.execute(new Runnable() {
                public void run() {
                    Object result = null;
                    try {
                        result = pullData(request);
                    } catch (IOException e) {
                        if (CoreLog.canLogW()) {CoreLog.w("[ARequestCache] request failed: " + e);}
                    }
                    if (result != null) {
                        addToCache(request, result);
                    }
                    // A removed waiter gets no callback; one still waiting gets the answer, null included.
                    if (waiters.removeElement(waiter)) {
                        // The callback runs on the background thread. Since the waiter has already
                        // left the vector, a later abortRequest for it does not call
                        // waiterRemoved.
                        notifyWaiter(waiter, request, result);
                    }
                }
            });
        }
        // Null here means a pull was started and the answer will come through the waiter.
        return cached;
    }

    public Object getCachedData(Object request) {
        return getFromCache(request);
    }

    public void abortRequest(Object waiter) {
        // The loop runs because one waiter may be queued for several pulls. waiterRemoved runs
        // once per removed entry, for example twice for a waiter with two pending pulls, and never
        // for a waiter that is no longer waiting.
        while (waiters.removeElement(waiter)) {
            waiterRemoved(waiter);
        }
    }

    /** asks the requestor; runs on the background thread */
    protected abstract Object pullData(Object request) throws IOException;

    /** @return the cached answer to the request, or null */
    protected abstract Object getFromCache(Object request);

    protected abstract void addToCache(Object request, Object data);

    protected abstract void notifyWaiter(Object waiter, Object request, Object result);

    protected abstract void waiterRemoved(Object waiter);
}
