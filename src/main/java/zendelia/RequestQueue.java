/*
 * Singleton queue of map tile requests served by a fixed pool of TileLoader threads. addRequests
 * merges and sorts new keys, then trims the queue to its limit. takeNext blocks workers until a
 * key is available. onComplete, registered with TimeoutMonitor, replaces workers stuck on one
 * request too long. The instance lock guards the pending vector, while the pause counter uses the
 * class lock.
 */
package zendelia;

import com.navbuilder.nb.NBException;

import java.io.IOException;
import java.util.Vector;

class RequestQueue implements CompletionListener {
    private static RequestQueue instance;
    /**
     * Static, so a value set by one instance carries over to later ones; it is 10 seconds unless
     * configured.
     */
    private static int timeoutMillis = 10000;
    /**
     * Counts nested pause calls; onComplete skips its checks only once this exceeds 5.
     */
    private volatile byte pauseDepth = 0;
    private Vector pending = new Vector();
    private boolean stopped = false;
    /**
     * 0 means no limit, which is also the result when the setting fails to parse.
     */
    private int queueLimit = 0;
    /**
     * Set after the first successful wait for the road, route and traffic tile sources, so later
     * takes skip that wait.
     */
    private boolean ready = false;

    private TileLoader[] workers;

    private RequestQueue() {
        try {
            this.queueLimit = Integer.parseInt(AppContext.getInstance().getConfig().getString(17));
        } catch (Exception e) {
            // no queue limit when the setting is missing or invalid
        }
        // The setting is in seconds; a value of 0 or less keeps the current timeout.
        int timeoutSeconds = AppContext.getInstance().getInt(20);
        if (timeoutSeconds > 0) {
            timeoutMillis = timeoutSeconds * 1000;
        }
        int count = Integer.parseInt(AppContext.getInstance().getConfig().getString(30));
        this.workers = new TileLoader[count];
        for (int i = 0; i < count; i++) {
            this.workers[i] = new TileLoader(this);
            this.workers[i].start();
        }
        TimeoutMonitor.getInstance().addListener(this);
    }

    static synchronized RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    final synchronized void removeRequests(TileFetcher tileFetcher) {
        // Walks backwards so a removal does not shift an element still to be visited; sources are
        // compared by identity.
        for (int size = this.pending.size() - 1; size >= 0; size--) {
            if (((TileKey) this.pending.elementAt(size)).getSource() == tileFetcher) {
                this.pending.removeElementAt(size);
            }
        }
        if (Debug.DEBUG) {
            TileStats.getInstance().tilesReceived = this.pending.size();
        }
    }

    final synchronized void addRequests(Vector vector) {
        boolean inProgress;
        int size = vector.size();
        int count = Integer.parseInt(AppContext.getInstance().getConfig().getString(30));
        for (int i = 0; i < size; i++) {
            TileKey tileKey = (TileKey) vector.elementAt(i);
            int worker = 0;
            while (true) {
                if (worker >= count) {
                    inProgress = false;
                    break;
                } else {
                    // A key that a worker is already loading is not queued again.
                    if (!tileKey.equals(this.workers[worker].getCurrentRequest())) {
                        worker++;
                    } else {
                        inProgress = true;
                        break;
                    }
                }
            }
            if (!inProgress) {
                // A duplicate is moved to the end rather than added twice.
                if (this.pending.contains(tileKey)) {
                    this.pending.removeElement(tileKey);
                }
                this.pending.addElement(tileKey);
            }
        }
        if (Debug.DEBUG) {
            TileStats.getInstance().tilesReceived = this.pending.size();
        }
        HeapSorter2.sort(this.pending, new RequestQueueComparator(this));
        int size2 = this.pending.size();
        // Drops keys from the front until the size is one below the limit: with a limit of 5 and 7
        // keys, 3 are dropped and 4 remain. Each dropped key that has a source gets an error.
        while (this.queueLimit > 0 && size2 >= this.queueLimit) {
            TileKey tileKey2 = (TileKey) this.pending.elementAt(0);
            this.pending.removeElementAt(0);
            if (tileKey2.getSource() != null) {
                ((MapTileRequest) tileKey2.getSource()).onError(tileKey2, new Exception("Discarding due to queue limit"));
            }
            size2--;
        }
        // Wakes workers blocked in takeNext.
        notifyAll();
    }

    final TileKey takeNext() {
        synchronized (this) {
            // After stop, this returns null once the queue is empty.
            while (!this.stopped && this.pending.size() == 0) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            int last = this.pending.size() - 1;
            TileKey tileKey;
            if (last < 0) {
                tileKey = null;
            } else {
                // Takes from the end, the opposite end from where trimming drops keys.
                tileKey = (TileKey) this.pending.elementAt(last);
                this.pending.removeElementAt(last);
                if (!this.ready) {
                    TileMapRequest tileHandler;
                    try {
                        tileHandler = ((MapTileRequest) tileKey.getSource()).getTileHandler();
                    } catch (Exception e) {
                        ((MapTileRequest) tileKey.getSource()).onError(tileKey, e);
                        return null;
                    }
                    int attempts = 0;
                    try {
                        // wait until all tile sources are known, giving up after 15 tries or on error
                        while (TileMapRequest.getRoadTile() == null || TileMapRequest.getRouteTile() == null
                                || TileMapRequest.getTrafficTile() == null) {
                            try {
                                synchronized (this) {
                                    // wait releases the lock, so addRequests and stop can run
                                    // meanwhile.
                                    wait(2000L);
                                }
                            } catch (InterruptedException e) {
                            }
                            NBException error = tileHandler.getError();
                            // attempts passes 15 only after 16 two-second waits, about 32 seconds.
                            // A handler error ends the wait sooner. Either way the key has already
                            // been removed; it is reported to its source and null is returned.
                            if (++attempts > 15 || error != null) {
                                if (error != null) {
                                    throw error;
                                }
                                throw new IllegalStateException("Failed to get MapTile Source");
                            }
                        }
                        this.ready = true;
                    } catch (Exception e) {
                        ((MapTileRequest) tileKey.getSource()).onError(tileKey, e);
                        return null;
                    }
                }
                if (Debug.DEBUG) {
                    TileStats.getInstance().tilesReceived = this.pending.size();
                }
            }
            return tileKey;
        }
    }

    @Override
    public final void onComplete() {
        if (this.stopped || this.pauseDepth > 5) {
            return;
        }
        long jCurrentTimeMillis = System.currentTimeMillis();
        int count = Integer.parseInt(AppContext.getInstance().getConfig().getString(30));
        for (int i = 0; i < count; i++) {
            long lastActivity = this.workers[i].getLastActivity();
            // -1 marks a worker with no activity. With the 10-second default, a worker last active
            // 12 seconds ago is cancelled if it holds a request.
            if (lastActivity != -1 && jCurrentTimeMillis - lastActivity > timeoutMillis) {
                TileKey currentRequest = this.workers[i].getCurrentRequest();
                if (currentRequest != null) {
                    this.workers[i].cancel();
                    ((MapTileRequest) currentRequest.getSource()).onError(currentRequest, new IOException("Timedout"));
                    if (Debug.LOG_EVENTS) {
                        EventLogger.logReceiveRasterTile(currentRequest, 0, (byte) 4);
                    }
                    // The cancelled worker is replaced by a newly started thread, so the pool
                    // keeps its size.
                    this.workers[i] = new TileLoader(this);
                    this.workers[i].start();
                }
            }
        }
    }

    final void pause() {
        synchronized (RequestQueue.class) {
            this.pauseDepth++;
        }
    }

    final void resume() {
        synchronized (RequestQueue.class) {
            this.pauseDepth--;
        }
    }

    final synchronized void stop() {
        this.stopped = true;
        notifyAll();
        synchronized (RequestQueue.class) {
            // Cleared under the class lock that getInstance also holds, so the next getInstance
            // builds a fresh queue with new workers.
            instance = null;
        }
    }
}
