/*
 * Fetches map tiles. Each request is served first from AnalyticsCache, and only the tiles still
 * missing go to the shared RequestQueue. Downloaded tiles are stored back in the cache under a
 * rule for each tile type. Each arrival or failure decrements a pending count that drives the
 * progress percentage and completion. Results, errors, progress and timeouts reach the listener
 * only while requestActive is true; requestTiles sets it, and completion, cancel and timeout clear
 * it.
 */
package zendelia;

import com.navbuilder.nb.NBException;

import java.util.Vector;

public final class MapTileRequest extends TileFetcher implements SearchContext, ItemCallback, ResultListener2
{

	private TileMapRequest tileHandler;
	private RequestQueue downloader;
	private DataListener listener;
	private ResponseFactory config;
	private DataStore tileCache;
	private boolean requestActive;
	private ItemList currentRequest;
	private com.navbuilder.nb.NBContext parameters;
	/**
	 * Number of tiles sent to the queue that onData or onError has not yet answered.
	 */
	private int pendingTiles;
	/**
	 * Number of tiles queued since pendingTiles last reached zero; used as the denominator of the
	 * progress percentage.
	 */
	private int queuedTiles;

	/**
	 * Road, satellite and hybrid tiles; for these an empty cached entry is not reused.
	 */
	private static boolean isRasterMapType(String type) {
		return type.equals("road") || type.equals("satellite") || type.equals("hybrid");
	}

	public MapTileRequest(DataListener listener, ResponseFactory config, com.navbuilder.nb.NBContext parameters) {
		// Rejects null or invalid parameters before any field is set.
		if (parameters == null || !parameters.isValid()) {
			throw new IllegalArgumentException("Input parameters are invalid");
		} else {
			this.listener = listener;
			this.config = config;
			this.parameters = parameters;
			// In a new object tileHandler is still null, so the first clause always holds and each
			// instance builds its own TileMapRequest.
			if (this.tileHandler == null || TileMapRequest.getRoadTile() == null || TileMapRequest.getRouteTile() == null || TileMapRequest.getTrafficTile() == null) {
				this.tileHandler = new TileMapRequest(this);
			}

			this.downloader = RequestQueue.getInstance();
			// Config value 25 sets the cache size: -1 means the default of 121, 0 gives a
			// NullStore, and any other value sizes a MemoryDataStore.
			int cacheSize = AppContext.getInstance().getIntConfig(25);
			if (cacheSize == -1) {
				cacheSize = 121;
			}

			if (cacheSize == 0) {
				this.tileCache = new NullStore();
			} else {
				this.tileCache = new MemoryDataStore(new ObjectComparator(), cacheSize);
			}

		}
	}

	final ResponseFactory getConfig() {
		return this.config;
	}

	final TileMapRequest getTileHandler() {
		return this.tileHandler;
	}

	public final boolean isRequestInProgress() {
		return this.requestActive;
	}

	public final void cancelRequest() {
		this.downloader.removeRequests(this);
		this.requestActive = false;
	}

	public final void clear(boolean all) {
		this.tileCache.clear();
		AnalyticsCache.clear(all);
	}

	/**
	 * Throws for null. Tiles found in the cache are removed from the vector that getItems returns
	 * and are returned at once. The rest are queued, and if none remain the listener hears
	 * completion straight away. The counts change under the lock that onData and onError also
	 * hold.
	 */
	public final Vector requestTiles(ItemList request) throws NBException {
		if (request == null) {
			throw new IllegalArgumentException("Invalid input parameter");
		} else {
			this.currentRequest = request;
			Vector items = request.getItems();
			Vector cachedTiles = this.extractCachedTiles(items);
			int remaining = items.size();
			synchronized (this) {
				// A fresh batch restarts the progress denominator; otherwise new tiles join a
				// batch still in flight. Example: 3 pending plus 5 new makes pendingTiles 8 and
				// adds 5 to queuedTiles.
				if (this.pendingTiles == 0) {
					this.queuedTiles = 0;
				}
				this.queuedTiles += remaining;
				this.pendingTiles += remaining;
				if (remaining > 0) {
					this.requestActive = true;
				}
			}
			if (remaining > 0) {
				this.downloader.addRequests(items);
			} else {
				this.listener.onRequestComplete(this);
			}

			if (Debug.DEBUG) {
				TileStats.getInstance().tilesFromCache += cachedTiles.size();
			}

			return cachedTiles;
		}
	}

	// Removes tiles found in the cache from the list and returns them together with their data.
	private Vector extractCachedTiles(Vector items) {
		int count = items.size();
		Vector cachedTiles = new Vector();

		// Walks backwards so that removing an element does not shift the indexes still to be
		// visited.
		for (int index = count - 1; index >= 0; --index) {
			TileKey tileKey = (TileKey) items.elementAt(index);
			// Marks this request as the tile's source; the mark is cleared again for tiles served
			// from the cache.
			tileKey.setSource(this);
			byte[] data = (byte[]) AnalyticsCache.get(tileKey.toKey());
			// A null entry is never usable, and an empty entry is unusable for raster types but
			// usable for others. Example: an empty traffic entry is returned as a cached tile.
			boolean usable = data == null ? false : (data.length == 0 && isRasterMapType(tileKey.getType()) ? false : true);
			if(usable){
				tileKey.setSource(null);
				cachedTiles.addElement(new PacketCodec(tileKey, data));
				items.removeElementAt(index);
			}
			else if (tileKey.isCached()) {
				items.removeElementAt(index);
			}
		}

		return cachedTiles;
	}

	/**
	 * Counts the failure, reports error 2001 with the tile key, and completes the request when
	 * this was the last pending tile.
	 */
	public final synchronized void onError(TileKey tileKey, Exception exception) {
		tileKey.setSource(null);
		--this.pendingTiles;
		this.onError((BaseRequest) null, new NBException(2001, "Failed to retrieve tile, key=" + tileKey.toKey() + ", exception=" + exception.getMessage(), tileKey));
		if (this.requestActive && this.pendingTiles == 0) {
			this.onComplete((BaseRequest) null, (TreeNode) null);
		}
		if (Debug.DEBUG) {
			++TileStats.getInstance().tileFailures;
		}

	}

	/**
	 * Raster tiles are cached with a false flag and traffic tiles with the value 300000; other
	 * types use the plain put. Empty or null payloads are never cached.
	 */
	public final synchronized void onData(PacketCodec packet) {
		TileKey tileKey = packet.getHeader();
		tileKey.setSource(null);
		String type = tileKey.getType();
		if (isRasterMapType(type)) {
			if (packet.getPayload() != null && packet.getPayload().length > 0) {
				AnalyticsCache.put(tileKey.toKey(), packet.getPayload(), false);
			} else if (Debug.DEBUG) {
				DebugLog.info("MapTileHandleImpl: Bad map tile downloaded.");
			}
		} else if (type.equals("traffic")) {
			if (packet.getPayload() != null && packet.getPayload().length > 0) {
				AnalyticsCache.put(tileKey.toKey(), packet.getPayload(), 300000L);
			} else if (Debug.DEBUG) {
				DebugLog.info("MapTileHandleImpl: Bad traffic tile downloaded.");
			}
		} else if (packet.getPayload() != null && packet.getPayload().length > 0) {
			AnalyticsCache.put(tileKey.toKey(), packet.getPayload());
		}

		// Decrements even after the request is no longer active, so the count stays in step with
		// the queue.
		--this.pendingTiles;
		if (this.requestActive) {
			this.listener.onResultReceived(packet, this);
			if (this.pendingTiles == 0) {
				this.onComplete((BaseRequest) null, (TreeNode) null);
			}
		}

		if (Debug.DEBUG) {
			++TileStats.getInstance().tilesDownloaded;
		}

	}

	public final void onCancelled(BaseRequest request) {
		this.requestActive = false;
		this.listener.onRequestCancelled(this);
	}

	public final void onProgress(BaseRequest request, int progress) {
		// Reads the denominator once, so the zero check and the division use the same value.
		int total = this.queuedTiles;
		if (this.requestActive && total > 0) {
			// total counts the tiles queued since the count last reached zero. Example: 10 queued
			// with 4 pending gives (10 - 4) * 100 / 10 = 60.
			int percent = (total - this.pendingTiles) * 100 / total;
			this.listener.onRequestProgress(percent, this);
		}

	}

	/**
	 * Notifies the listener only if the request is still active, then deactivates it in any case.
	 */
	public final void onTimeout(BaseRequest request) {
		if (this.requestActive) {
			this.listener.onRequestTimedOut(this);
		}

		this.requestActive = false;
	}

	public final void onError(BaseRequest request, NBException error) {
		if (this.requestActive) {
			this.listener.onRequestError(error, this);
		}

	}

	/**
	 * Deactivates before notifying. An exception thrown by the listener is logged and then
	 * reported to that same listener as error 66.
	 */
	public final void onComplete(BaseRequest request, TreeNode reply) {
		try {
			this.requestActive = false;
			this.listener.onRequestComplete(this);
		} catch (Exception e) {
			DebugLog.logMessage("Internal Exception on Map Tile Handling", 256L, (byte) 2);
			DebugLog.logMessage(e.getMessage(), 256L, (byte) 2);
			this.listener.onRequestError(new NBException(66, e), this);
		}

	}

	/**
	 * Forwards the map source to the listener's onError when a listener is set.
	 */
	public final void process(MapSource source) {
		if (this.listener != null) {
			this.listener.onError(source);
		}

	}
}
