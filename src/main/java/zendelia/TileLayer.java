/*
 * Map layer that obtains tile images through a TileFetcher, queues them, decodes them and draws
 * each at its tile's position, then tells a TileListener. onLayoutChanged fills pendingTiles for
 * the tiles attached to this layer. draw or drawLayerIfReady then empties that queue through
 * drawTileBitmap, and a missing image on the main map layer is fetched again by fetchSingleTile.
 * The tile store, tile source, fetcher and decode options are looked up through the parent chain.
 * Layer settings live in the LayerOptions labels and flags of the map view.
 */
package zendelia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.navbuilder.nb.NBException;
import com.alvatec.common.NBIContext;
import com.alvatec.map.data.Rectangle;
import com.alvatec.map.internal.tilemap.ImageTile;

import java.util.Vector;

public class TileLayer extends MapLayer {

	private TileListener listener;
	
	private Paint paint = new Paint();

	protected Vector<ImageTile> imageTiles = new Vector<ImageTile>();

	/**
	 * Results waiting to be drawn; filled by onLayoutChanged and emptied by drawCachedTiles.
	 */
	protected Vector<PacketCodec> pendingTiles = new Vector<PacketCodec>();

	
	public TileLayer(NBIContext context, String name, TileLayer parent, LayerOptions mapView) {
		super(context, name, parent, mapView);
	}

	/**
	 * Sends a request holding a single key and keeps only the first returned result, storing it on
	 * the tile's slot for this layer. A fetch error is logged and null is returned.
	 */
	private PacketCodec fetchSingleTile(MapTile mapTile, boolean async) {
		
		new StringBuilder().append("TileLayer.fetchSingleTile.").append("async").toString();

		PacketCodec result = null;
		
		ItemList request = new ItemList();
		request.addItem(createTileKey(mapTile));
		try {
			Vector<PacketCodec> fetched = getTileFetcher().requestTiles(request);
			if (fetched != null && !fetched.isEmpty()) {
				result = fetched.elementAt(0);
				notifyTileReady(mapTile, result);
			}
		} catch (NBException e) {
			DebugLog.logWarning(e);
		}
		
		return result;
	}

	/**
	 * Draws each queued result that has a non-empty payload and logs empty ones with their tile
	 * coordinates. The queue is then cleared whatever happened, so a fetched batch is drawn only
	 * once.
	 */
	private void drawCachedTiles(Canvas canvas, Rectangle clipRect) {

		for (int i = 0; i < pendingTiles.size(); i++) {

			PacketCodec msResultData = pendingTiles.elementAt(i);
			byte[] tileImage = msResultData.getPayload();
			if (tileImage != null && tileImage.length > 0) {
				drawTileBitmap(canvas, msResultData);
			} else {
				TileKey tileKey = msResultData.getHeader();
				DebugLog.logMessage("at TileLayer.draw, " + "Drawing from cached tiles, "
						+ "TILE IS NULL; map type:" + this.getMapType() + ", x:" + tileKey.getX() + ", y:"
						+ tileKey.getY() + ", z:" + tileKey.getZoom() + ", pri:" + tileKey.getScale(),
						134217728L, (byte) 8);
			}

		}

		pendingTiles.removeAllElements();
	}

	/**
	 * Stores the image under this layer in the tile's slot; a decode failure passes null here.
	 */
	private void notifyTileReady(MapTile qt, PacketCodec image) {
		new StringBuilder().append("TileLayer").append(image != null ? ".hasBitmap" : ".notHasBitMap").toString();

		qt.setSlot(this, image);

	}

	/**
	 * Reads the compact flag, the one setShowLabels writes, so tiles are drawn only after
	 * setShowLabels(true).
	 */
	private boolean isDataReady() {
		return ((LayerOptions) getMapView()).isCompact();
	}


	public final void setDataSource(String dataSource) {
		((LayerOptions) getMapView()).setLabelThree(dataSource);
	}

	
	/**
	 * Skips drawing while the parent animates; the parent must be a MapController, or the cast
	 * fails.
	 */
	@Override
	public void draw(Canvas canvas, Rectangle clipRect, boolean clear) {

		if (isVisible() && !((MapController) getParent()).isAnimating()) {
			if (isDataReady()) {
				drawCachedTiles(canvas, clipRect);
			}
		}
	}

	/**
	 * Looks the tile up by x, y, zoom and size. When the key's type matches this layer's map type,
	 * the payload is used: it is stored in the slot when non-empty, or when empty on the traffic
	 * or route layer, and is fetched again when null or empty on NBI_MAP_LAYER. Otherwise the
	 * image stored earlier in the slot is used. For example, an empty payload on the main map
	 * starts a refetch, but this pass draws nothing because image stays empty.
	 */
	public final void drawTileBitmap(Canvas g, PacketCodec msResultData) {
		if (isVisible()) {

			TileKey tileKey = msResultData.getHeader();

			if (tileKey == null) {
				return;
			}
			
			MapTile qt = getTileStore().getTile(MapTile.buildKey(tileKey.getX(), tileKey.getY(), tileKey.getZoom(), tileKey.getSize()));
			
			if (qt != null) {
				byte[] image = null;
				TileFetcher top = getTileFetcher();
				if (tileKey.getType().equalsIgnoreCase(getMapType())) {
					image = msResultData.getPayload();
					if (image != null && (image.length != 0 || !getName().equals("NBI_MAP_LAYER"))) {
						if (image.length != 0 || (image.length == 0 && (isTrafficLayer() || isRouteLayer()))) {
							notifyTileReady(qt, msResultData);
						}

					} else {
						fetchSingleTile(qt, true);
					}
				} else {
					PacketCodec cachedImageItem = qt.getSlot(this);
					if (cachedImageItem != null) {
						image = cachedImageItem.getPayload();
					}
				}

				if (image != null && image.length != 0) {
					Bitmap bitmap = null;
					try {
						bitmap = BitmapFactory.decodeByteArray(image, 0, image.length, getDecodeOptions());
					} catch (OutOfMemoryError oom) {
						// When decoding runs out of memory, the fetcher's cache is cleared, a
						// collection is requested and the tile's slot is emptied, so the next draw
						// has nothing stale to reuse.
						top.clear(false);
						System.gc();
						notifyTileReady(qt, null);
					}
					if (bitmap != null) {
						g.drawBitmap(bitmap, qt.getScore(), qt.getCost(), paint);
						if (listener != null) {
							listener.onTileDrawn(qt);
						}
					}
				}
			}
		}
	}

	/**
	 * Holds one listener at a time; null stops notifications.
	 */
	public void setListener(TileListener ml) {
		this.listener = ml;
	}

	/**
	 * Passes the tile up the parent chain; a layer with no parent ends the chain with no effect.
	 */
	protected void propagateTile(TileLayer fromLayer, PacketCodec imageItem) {
		TileLayer parent = (TileLayer) getParent();
		if (parent != null) {
			parent.propagateTile(fromLayer, imageItem);
		}
	}

	public void onMapEvent(MapSource event) {

	}

	@Override
	public boolean onOverlayEvent(TypedItem event) {
		return false;
	}

	/**
	 * Asks the parent, recursively. A layer with no parent gets null, so the value comes from
	 * whichever ancestor overrides this; the tile store, tile source and fetcher below work the
	 * same way.
	 */
	protected BitmapFactory.Options getDecodeOptions() {
		TileLayer parent = (TileLayer) getParent();
		return parent != null ? parent.getDecodeOptions() : null;
	}

	public TileList getTileStore() {
		TileLayer parent = (TileLayer) getParent();
		return parent != null ? parent.getTileStore() : null;
	}

	@Override
	public OffScreenBuffer getTileSource() {
		TileLayer parent = (TileLayer) getParent();
		return parent != null ? parent.getTileSource() : null;
	}

	public TileFetcher getTileFetcher() {
		TileLayer parent = (TileLayer) getParent();
		return parent != null ? parent.getTileFetcher() : null;
	}

	@Override
	protected void onAttached() {
	}

	


	/**
	 * The key combines tile coordinates, zoom, priority and size with the map type (LabelOne),
	 * style (LabelThree) and version (LabelTwo).
	 */
	protected TileKey createTileKey(MapTile mapTile) {
		return new TileKey(mapTile.getTx(), mapTile.getTy(), mapTile.getTz(), getMapType(), mapTile.getPriority(),
				mapTile.getTileSize(), getMapStyle(), getMapVersion(), false);
	}

	/**
	 * Same gating as draw, but without the parent-animation check.
	 */
	public final void drawLayerIfReady(Canvas g, Rectangle clip) {
		if (isVisible()) {
			if (isDataReady()) {
				drawCachedTiles(g, clip);
			}
		}
	}

	public final String getMapType() {
		return ((LayerOptions) getMapView()).getLabelOne();
	}

	public final boolean isTrafficLayer() {
		return getName().equals("NBI_TRAFFIC_LAYER");
	}

	public final boolean isRouteLayer() {
		return getName().equals("NBI_ROUTE_LAYER");
	}

	public final String getMapVersion() {
		return ((LayerOptions) getMapView()).getLabelTwo();
	}

	public final String getMapStyle() {
		return ((LayerOptions) getMapView()).getLabelThree();
	}

	/**
	 * Reads the simple flag, the one setShowIcons writes.
	 */
	public final boolean isPrefetchEnabled() {
		return ((LayerOptions) getMapView()).isSimple();
	}

	/**
	 * Works only while the layer is visible. Both queues are emptied first; then each attached
	 * tile gets a key with the context locale, but tiles are requested only when clearExisting is
	 * true. Tiles are walked in pairs, looking up the fetcher once per pair: five tiles give pairs
	 * (0,1), (2,3) and (4), with one request per tile. A fetch error stops the walk, and results
	 * already queued are kept.
	 */
	@Override
	protected void onLayoutChanged(boolean clearExisting) {
		try {
			if (isVisible()) {

				Vector<MapTile> attachedTiles = getTileSource().getLayersAt(this);

				imageTiles.removeAllElements();

				pendingTiles.removeAllElements();

				// load tiles in pairs
				for (int i = 0; i < attachedTiles.size(); i += 2) {

					TileFetcher tileProvider = getTileFetcher();

					for (int k = i; k < i + 2 && k < attachedTiles.size(); k++) {

						ItemList request = new ItemList();
						// create key with style/variant/locale settings
						TileKey key = createTileKey(attachedTiles.elementAt(k));
						if (key != null) {
							key.setLocale(((ContextWrapper) getContext().getInternalObject()).getLocale());
							if (clearExisting) {
								request.addItem(key);
								Vector<PacketCodec> fetched = tileProvider.requestTiles(request);
								if (fetched != null) {
									pendingTiles.addAll(fetched);
								}
							}
							
						}
					}
				}
			}
		} catch (NBException ex) {
			DebugLog.logWarning(ex);
		}
	}

	public final void setShowLabels(boolean show) {
		((LayerOptions) getMapView()).setCompact(show);
	}

	public final void setShowIcons(boolean show) {
		((LayerOptions) getMapView()).setSimple(show);
	}

	/**
	 * This value is compared, ignoring case, with each tile key's type in drawTileBitmap.
	 */
	public final void setMapType(String mapType) {
		((LayerOptions) getMapView()).setLabelOne(mapType);
	}


	public final void setMapStyle(String mapStyle) {
		((LayerOptions) getMapView()).setLabelTwo(mapStyle);
	}

	/**
	 * Called after each tile bitmap is actually drawn, with the tile that was drawn.
	 */
	public interface TileListener {
		void onTileDrawn(MapTile qt);
	}

	/**
	 * Each tile keeps one image per kind of layer: the map (primary), traffic (secondary) and
	 * route (tertiary).
	 */
	public final boolean isPrimary() {
		return !isTrafficLayer() && !isRouteLayer();
	}

	public final boolean isSecondary() {
		return isTrafficLayer();
	}

	public final boolean isTertiary() {
		return isRouteLayer();
	}

	/**
	 * Whether the layer takes tiles now; a hidden layer takes none.
	 */
	public final boolean isAvailable() {
		return isVisible();
	}

	/**
	 * The kind of tiles the layer shows ("road", "traffic", "route"...).
	 */
	public final void setLayerType(String type) {
		setMapType(type);
	}

	/**
	 * The image format asked for ("png", "jpg" or "gif").
	 */
	public final void setImageFormat(String format) {
		// Goes through setMapStyle into LabelTwo, the field getMapVersion reads.
		setMapStyle(format);
	}

	/**
	 * The tile resolution asked for ("96" or "192").
	 */
	public final void setImageSize(String resolution) {
		// Goes through setDataSource into LabelThree, the field getMapStyle reads, so
		// createTileKey sends it in the style position.
		setDataSource(resolution);
	}

	/**
	 * Whether the layer's tiles may be kept in the tile cache.
	 */
	public final void setCacheEnabled(boolean enabled) {
		cacheEnabled = enabled;
	}

	/**
	 * Whether touches on the layer are handled.
	 */
	public final void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	private boolean cacheEnabled = true;
	private boolean touchEnabled = true;
}
