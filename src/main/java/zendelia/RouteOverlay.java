/*
 * Overlay layer that requests route tiles only where a route lies. setRoutes stores one or two
 * routes' bounding boxes and a line colour, then updateBounds projects the first box into a pixel
 * rectangle, cached per zoom level. createTileKey asks updateBounds again for the current zoom and
 * builds a TileKey, carrying the route id and colour, only for tiles that intersect that
 * rectangle.
 */
package zendelia;

import android.graphics.Canvas;

import com.alvatec.common.NBIContext;
import com.alvatec.map.data.BoundingBox;
import com.alvatec.map.data.ManeuverList;
import com.alvatec.map.data.Rect;
import com.alvatec.map.data.Rectangle;

/**
 * Internally used to render a route on the screen.
 */
public final class RouteOverlay extends TileLayer {

	/**
	 * Pixel rectangle of the route for the zoom level in cachedZoomLevel.
	 */
	private Rect bounds;
	private String lineColor;
	private int cachedZoomLevel;
	private BoundingBox boundingBox1;
	private BoundingBox boundingBox2;
	private byte[] routeId;

	protected RouteOverlay(NBIContext context, String overlayId, TileLayer parentObject, LayerOptions options) {
		super(context, overlayId, parentObject, options);
		bounds = new Rect();
		cachedZoomLevel = 0;
	}

	private void updateBounds() {
		/*
		 * if bounds are cached from an earlier operation, just return
		 */
		if (cachedZoomLevel == getZoomLevel()) {
			return;
		}

		MapTransform mapTransform = getProjection();
		// Without a projection the old bounds and cache stay, and the next call tries again.
		if (mapTransform != null) {
			cachedZoomLevel = getZoomLevel();
			bounds.clear();

			Rect bound1 = new Rect();
			Rect bound2 = new Rect();

			int x;
			int y;
			int width;
			int height;

			// calculate the pixels covered by routes
			int pix2[] = new int[2];
			int pix1[] = new int[2];
			if (boundingBox1 != null) {
				double longMin;
				double longMax;
				// Ordering each coordinate pair gives min and max whichever corner comes first.
				if (boundingBox1.getPoint1().getLatitude() < boundingBox1.getPoint2().getLatitude()) {
					longMin = boundingBox1.getPoint1().getLatitude();
					longMax = boundingBox1.getPoint2().getLatitude();
				} else {
					longMax = boundingBox1.getPoint1().getLatitude();
					longMin = boundingBox1.getPoint2().getLatitude();
				}
				double latMin;
				double latMax;
				if (boundingBox1.getPoint1().getLongitude() < boundingBox1.getPoint2().getLongitude()) {
					latMin = boundingBox1.getPoint1().getLongitude();
					latMax = boundingBox1.getPoint2().getLongitude();
				} else {
					latMax = boundingBox1.getPoint1().getLongitude();
					latMin = boundingBox1.getPoint2().getLongitude();
				}
				mapTransform.geoToPixel(longMax, latMax, pix1);
				mapTransform.geoToPixel(longMin, latMin, pix2);
				// Example: pix1 (120, 40) and pix2 (100, 90) give x 100, width 21, y 40, height
				// 51; the +1 makes the sizes inclusive.
				x = pix2[0] < pix1[0] ? pix2[0] : pix1[0];
				width = pix2[0] < pix1[0] ? pix1[0] - pix2[0] + 1 : pix2[0] - pix1[0] + 1;
				y = pix2[1] < pix1[1] ? pix2[1] : pix1[1];
				height = pix2[1] < pix1[1] ? pix1[1] - pix2[1] + 1 : pix2[1] - pix1[1] + 1;
				bound1.setRect(x, y, width, height);
			}

			if (boundingBox2 != null) {
				double longMin;
				double longMax;
				if (boundingBox2.getPoint1().getLatitude() < boundingBox2.getPoint2().getLatitude()) {
					longMin = boundingBox2.getPoint1().getLatitude();
					longMax = boundingBox2.getPoint2().getLatitude();
				} else {
					longMax = boundingBox2.getPoint1().getLatitude();
					longMin = boundingBox2.getPoint2().getLatitude();
				}
				double latMin;
				double latMax;
				if (boundingBox2.getPoint1().getLongitude() < boundingBox2.getPoint2().getLongitude()) {
					latMin = boundingBox2.getPoint1().getLongitude();
					latMax = boundingBox2.getPoint2().getLongitude();
				} else {
					latMax = boundingBox2.getPoint1().getLongitude();
					latMin = boundingBox2.getPoint2().getLongitude();
				}
				mapTransform.geoToPixel(longMax, latMax, pix1);
				mapTransform.geoToPixel(longMin, latMin, pix2);
				x = pix2[0] < pix1[0] ? pix2[0] : pix1[0];
				width = pix2[0] < pix1[0] ? pix1[0] - pix2[0] + 1 : pix2[0] - pix1[0] + 1;
				y = pix2[1] < pix1[1] ? pix2[1] : pix1[1];
				height = pix2[1] < pix1[1] ? pix1[1] - pix2[1] + 1 : pix2[1] - pix1[1] + 1;
				bound2.setRect(x, y, width, height);
			}
			// The overlay's bounds are taken from the first route's rectangle.
			bounds.setRect(bound1);
		}
	}

	@Override
	public final void draw(Canvas canvas, Rectangle bounds, boolean clear) {
		// An invisible overlay skips drawing.
		if (isVisible()) {
			super.draw(canvas, bounds, clear);
		}
	}

	public final void setRoutes(ManeuverList route1, ManeuverList route2, String color1, String color2) {
		// Earlier routes, tiles and cached bounds are dropped first.
		clear();
		if (route1 != null) {
			routeId = route1.getRouteID();
			this.boundingBox1 = route1.routeBoundingBox();
			String id = new String(this.routeId);
			// A colour string gets "19" appended, and null takes a fixed default; when both routes
			// are given, the second route's colour replaces this.
			this.lineColor = color1 == null ? "80008019" : color1 + "19";
		}

		if (route2 != null) {
			route2.getRouteID();
			this.boundingBox2 = route2.routeBoundingBox();
			this.lineColor = color2 == null ? "0000FF19" : color2 + "19";
		}
		updateBounds();
	}

	@Override
	protected final TileKey createTileKey(MapTile tileInfo) {
		updateBounds();
		TileKey retTileRequest = null;
		// The tile's pixel square starts at index times size, e.g. tx 3 with size 256 covers x 768
		// to 1023.
		if (bounds.intersects(tileInfo.getTx() * tileInfo.getTileSize(), tileInfo.getTy() * tileInfo.getTileSize(), tileInfo.getTileSize(),
		        tileInfo.getTileSize())) {
			retTileRequest = new TileKey(tileInfo.getTx(), tileInfo.getTy(), tileInfo.getTz(), getMapType(), tileInfo.getPriority(),
			        tileInfo.getTileSize(), getMapStyle(), getMapVersion(), this.routeId, false);

			retTileRequest.setLabel(this.lineColor);
		}
		// Null when the tile lies outside the route bounds.
		return retTileRequest;
	}

	public final void clear() {
		routeId = null;
		boundingBox1 = null;
		boundingBox2 = null;
		lineColor = "";
		// Removes both loaded and pending tiles so no old route imagery is kept.
		imageTiles.removeAllElements();
		pendingTiles.removeAllElements();
		bounds.clear();
		cachedZoomLevel = 0;
	}
}
