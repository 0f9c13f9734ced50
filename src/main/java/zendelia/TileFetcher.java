/*
 * An abstract Request for map tiles. Callers pass the wanted tile keys to requestTiles, and can
 * cancel the fetch, ask whether one is running, and clear the caches.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

import java.util.Vector;

/**
 * Fetches map tiles: requestTiles takes the keys of the tiles wanted; the tiles come to the
 * fetcher's listener, and those at hand may also be returned at once.
 */
public abstract class TileFetcher implements Request {

    public abstract Vector<PacketCodec> requestTiles(ItemList request) throws NBException;

    /** Drops the fetcher's cached tiles; all also drops the persistent ones. */
    public abstract void clear(boolean all);

    public abstract void cancelRequest();

    public abstract boolean isRequestInProgress();
}
