/*
 * Holds a pin's latitude and longitude, turns them into a screen pixel and draws either a pin icon
 * or an accuracy circle there. updateScreenPosition takes one of two paths: during a zoom-in it
 * renders an anchor and a target through the NestedLayer projection and interpolates between them,
 * and otherwise project converts through the layer's MapTransform, reusing pixels cached per zoom
 * level in CacheState. Both draw methods read screenPos, so updateScreenPosition should run before
 * them.
 */
package zendelia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.alvatec.common.NBIContext;
import com.alvatec.map.data.Rectangle;

public class MapPin {
	double latitude;
	double longitude;
	/**
	 * Final pixel position, x then y, written by updateScreenPosition and read by both draw
	 * methods.
	 */
	private int[] screenPos = new int[2];
	private int fillColor = Color.rgb(160, 210, 255);
	private int strokeColor = Color.rgb(30, 144, 255); // "#1e90ff"
	private int fillAlpha = 64;
	/**
	 * Pixel thickness of the frame drawn when the circle covers the whole view.
	 */
	private int borderWidth = 8;
	private int borderColor = Color.rgb(123, 165, 205);
	/**
	 * Chooses the icon in drawPin: 4 selects gps.png, every other value a pin icon.
	 */
	private int type;
	boolean useBlue;
	int index;
	
	/** Whether the zoom projection of the pin is up to date. */
	protected boolean projected = false;
	
	/** Anchor point in pixel taken from the last update */
	protected int[] anchorScreenPos = new int[2];
	
	/** Current screen position in pixel */
	protected int[] currentScreenPos = new int[2];
	
	/** Last raw position reported by the projection */
	protected int[] lastRawPos = new int[2];
	
	private CacheState cache;
	
	public MapPin (int pinType) {
		type = pinType;
		index = -1;
		cache = new CacheState();
	}

	/**
	 * True when (cx, cy) lies strictly inside the circle of radius rad around (px, py), comparing
	 * squared distances taken in long. E.g. pin (100, 100), radius 150, corner (0, 0): 20000 <
	 * 22500, so inside.
	 */
	private static boolean isWithin(long px, long py, long rad, long cx, long cy) {
		if (((cx - px) * (cx - px) + (cy - py) * (cy - py)) < (rad * rad)) {
			return true;
		}
		return false;
	}
	
	public final void drawAccuracyCircle(Canvas cv, int radius) {
		Paint pnt = new Paint();
		pnt.setColor(fillColor);
		pnt.setStrokeWidth(3.0f);
		pnt.setAntiAlias(true);
		pnt.setStyle(Paint.Style.FILL_AND_STROKE);
		boolean inlayer_x_min, inlayer_x_max, inlayer_y_min, inlayer_y_max;
		int w = cv.getWidth();
		int h = cv.getClipBounds().bottom;
		// The four flags test, in order, the top-left, bottom-left, top-right and bottom-right
		// corners of the view.
		inlayer_x_min = isWithin(screenPos[0], screenPos[1], radius, 0, 0);
		inlayer_y_min = isWithin(screenPos[0], screenPos[1], radius, 0, h);
		inlayer_x_max = isWithin(screenPos[0], screenPos[1], radius, w, 0);
		inlayer_y_max = isWithin(screenPos[0], screenPos[1], radius, w, h);
		// When the circle covers the whole view, draw a border frame instead
		if (inlayer_x_min && inlayer_y_min && inlayer_x_max && inlayer_y_max) {
			pnt.setColor(borderColor);
			pnt.setAlpha(204);
			// Left and right strips run the full height; the top and bottom strips sit between
			// them, so no corner is painted twice.
			cv.drawRect(0, 0, borderWidth, h, pnt);
			cv.drawRect(borderWidth, 0, w - borderWidth, borderWidth, pnt);
			cv.drawRect(w - borderWidth, 0, w, h, pnt);
			cv.drawRect(borderWidth, h - borderWidth, w - borderWidth, h, pnt);
		} else {
			// Fill at fillAlpha, then outline one pixel beyond the radius with a hairline (stroke
			// width 0) in strokeColor; a radius of zero or less gets no outline.
			pnt.setAlpha(fillAlpha);
			cv.drawCircle(screenPos[0], screenPos[1], radius, pnt);
			if (radius > 0) {
				Path path = new Path();
				path.addCircle(screenPos[0], screenPos[1], radius + 1, Path.Direction.CW);
				pnt.setColor(strokeColor);
				pnt.setAlpha(192);
				pnt.setStyle(Paint.Style.STROKE);
				pnt.setStrokeWidth(0.0f);
				cv.drawPath(path, pnt);

			}
		}
	}
	
	/**
	 * Draws the pin icon centred on its screen position.
	 */
	public void drawPin(Canvas c, Rectangle dirty, MapLayer l, boolean useBg) {
		Bitmap bitmap = null;
		AssetBitmapLoader root = l.getRootSurface();

		//判断书否选中，和type 选择添加的图标
		if (useBlue) {
			// Types -1, 2, 3 and any unlisted value load a pin image and 4 loads gps.png; case 4
			// is last, so it needs no break.
			switch (type) {
			case -1:
			default:
			case 2:
				bitmap = root.loadImage("pin_blue.png");
				break;
			case 3:
				bitmap = root.loadImage("pin_blue.png");

				break;
			case 4:
				bitmap = root.loadImage("gps.png");
			}
		} else {
			switch (type) {
			case -1:
			default:
			case 2:
				bitmap = root.loadImage("pin_red.png");
				break;
			case 3:
				bitmap = root.loadImage("pin_red.png");
				break;
			case 4:
				bitmap = root.loadImage("gps.png");
			}
		}
		// The icon is drawn only if it loaded and the projection reports screenPos as inside it.
		NestedLayer mt3d = (NestedLayer) l.getProjection();
		//图片存在并显示
		if (bitmap != null && mt3d.containsPoint(screenPos[0], screenPos[1])) {
			// Centre the bitmap on the pin: a 40 by 60 icon at (200, 300) is drawn from (180,
			// 270).
			c.drawBitmap(bitmap, screenPos[0] - bitmap.getWidth() / 2, screenPos[1] - bitmap.getHeight() / 2, null);
		}
	}
	
	public final void updateScreenPosition (MapLayer layer) {
		NestedLayer mt3d = (NestedLayer) layer.getProjection();
		AnimationController mm = layer.getLayerManager();
		if (mm.isZoomingIn()) {
			// Project the pin icon according to the zoomed map scene.
			
			int[] newPos = new int[2];
			// getZoomLevels fills newPos; a change from lastRawPos marks the anchor and target as
			// stale, so renderAt runs once per change.
			mt3d.getZoomLevels(newPos);
			
			if ((newPos[0] != lastRawPos[0]) || (newPos[1] != lastRawPos[1])) {
				// Invalidate the projection
				projected = false;
				
				lastRawPos[0] = newPos[0];
				lastRawPos[1] = newPos[1];
			}
			
			if (projected == false) {
				projected = true;
				mt3d.renderAt(
						this.getLatitude(), this.getLongitude(), 
						anchorScreenPos, currentScreenPos);
			}
			
			// Update the final screen position.
			this.screenPos[0] = currentScreenPos[0];
			this.screenPos[1] = currentScreenPos[1];
			
			// Animate if allowed.
			if (((anchorScreenPos[0] == currentScreenPos[0]) && (anchorScreenPos[1] == currentScreenPos[1])) || (mm == null)) 
				return;
			
			float ratio = mm.getZoomTarget();
			// Move from anchor toward current by the zoom target: anchor x 100, current x 300,
			// ratio 0.25 gives 100 + (int)(0.25 * 200) = 150.
			this.screenPos[0] = anchorScreenPos[0] + (int)(ratio * (currentScreenPos[0] - anchorScreenPos[0]));
			this.screenPos[1] = anchorScreenPos[1] + (int)(ratio * (currentScreenPos[1] - anchorScreenPos[1]));
		} else {
			// The projection must be updated every time.
			projected = false;
			
			// Clearing projected and lastRawPos forces renderAt on the next zoom-in; outside a
			// zoom, project keeps its own cache.
			lastRawPos[0] = -1;
			lastRawPos[1] = -1;
			
			this.project(this.getLatitude(), this.getLongitude(), layer, this.screenPos);
		}
	}

	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	
	// Set the geographical position of the pin.
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(double longitude) {		
		this.longitude = longitude;
	}
	
	// Caches the projected pixel position of the last geographic position per zoom level
	final class CacheState {
        /**
         * -999 is outside any real latitude or longitude, so the first project call takes the
         * reset branch.
         */
        double anchorLat = -999.0;
        double anchorLon = -999.0;
		int[] screenPoint;
		int cachedZoom;
		OverlayFactory history;

		CacheState() {
			screenPoint = null;
			cachedZoom = -1;
			history = null;
			screenPoint = new int[2];
			history = new OverlayFactory();
		}
	}
	
	
	@Override
	public String toString() {
		return super.toString () + 
				", " + index +
				", " + type +
				", " + latitude +
				", " + longitude;
	}

	/**
	 * Projects a geographic position to screen pixels, reusing the pixel
	 * position cached for the current zoom level when available.
	 */
	protected final void project (double lat, double lon, MapLayer layer, int[] out) {
		CacheState state = cache;
		MapTransform transform = layer.getProjection();
		boolean recompute = true;
		// Same position as before: on a zoom change, look up a stored pixel for the new zoom in
		// history; otherwise screenPoint is still valid.
		if (state.anchorLat == lat && state.anchorLon == lon) {
			if (state.cachedZoom != transform.zoomLevel) {
				state.cachedZoom = transform.zoomLevel;
				boolean found = false;
				for (OverlayFactory.Node node = state.history.head; node != null; node = node.next) {
					if (node.zoomLevel == state.cachedZoom) {
						state.screenPoint[0] = node.x;
						state.screenPoint[1] = node.y;
						found = true;
						break;
					}
				}
				recompute = !found;
			} else {
				recompute = false;
			}
		} else {
			// New position: drop the whole history, since pixels cached for the old coordinates no
			// longer apply, and record the new position and zoom.
			state.history.head = null;
			state.anchorLat = lat;
			state.anchorLon = lon;
			state.cachedZoom = transform.zoomLevel;
		}

		// On a miss, compute the pixel and push it at the head of history, so each zoom level is
		// stored once per position; zooms 12, 13, 12 compute twice.
		if (recompute) {
			transform.geoToPixel(state.anchorLat, state.anchorLon, state.screenPoint);
			OverlayFactory history = state.history;
			OverlayFactory.Node node = history.new Node();
			node.zoomLevel = state.cachedZoom;
			node.x = state.screenPoint[0];
			node.y = state.screenPoint[1];
			node.next = history.head;
			history.head = node;
		}

		// pixelToScreen runs on every call, cache hits included, so only the geo-to-pixel step is
		// cached.
		transform.pixelToScreen(state.screenPoint[0], state.screenPoint[1], out);
	} 
	
	/**
	 * Creates the overlay layers and keeps a list of cached pixel positions.
	 * 将覆盖物添加到图层上
	 */
	class OverlayFactory {

		/**
		 * Most recently computed node, or null when nothing is cached.
		 */
		OverlayFactory.Node head;

		public static PinLayer createPrimary (NBIContext c, String name, TileLayer tileBase, LayerOptions settings) {
			// Each factory hands its layer the result of settings.duplicate() rather than settings
			// itself. Z orders are route 50, plain 1000, secondary 1200, highlight 1300 and
			// primary 1500.
			LayerOptions clone = (LayerOptions)settings.duplicate();
			PinLayer pl = new PinLayer(c, name, tileBase, (LayerOptions)clone);
			pl.setZOrder(1500);
			pl.setVisible(true);
			return pl;
		}
		
		/**
		 * Unlike the primary and highlight layers, this one starts hidden.
		 */
		public static TrafficIncidentLayer createSecondary (NBIContext c, String name, TileLayer tileBase, LayerOptions settings) {
		    LayerOptions clone = (LayerOptions)settings.duplicate();
		    TrafficIncidentLayer pl = new TrafficIncidentLayer (c, name, tileBase, (LayerOptions)clone);
			pl.setZOrder(1200);
			pl.setVisible(false);
			return pl;
		}
		public static MapInputHandler createPlain (NBIContext c, String name, TileLayer tileBase, LayerOptions settings) {
			LayerOptions clone = (LayerOptions)settings.duplicate();
		    MapInputHandler pl = new MapInputHandler (c, name, tileBase, (LayerOptions)clone);
			pl.setZOrder(1000);
			return pl;
		}
		
		public static CircleOverlay createHighlight (NBIContext c, String name, TileLayer tileBase, LayerOptions settings) {
		    LayerOptions clone = (LayerOptions)settings.duplicate();
			CircleOverlay h = new CircleOverlay (c, name, tileBase, (LayerOptions)clone);
			h.setZOrder(1300);  
			h.setVisible(true);
			return h;
		}
		
		public static RouteOverlay createRoute (NBIContext c, String name, TileLayer tileBase, LayerOptions settings) {
		    LayerOptions clone = (LayerOptions)settings.duplicate();
			RouteOverlay r = new RouteOverlay (c, name, tileBase, (LayerOptions)clone);
			r.setZOrder(50); 
			r.setVisible(false);
			
			// The route layer is the lowest, starts hidden, and is set to png images of size 192
			// with caching and touch turned off.
			r.setImageFormat("png");
			r.setImageSize("192");
			r.setLayerType("route");
			r.setCacheEnabled(false);
			r.setTouchEnabled(false);
			return r;
		}
		
		/**
		 * One cached entry: a zoom level and the pixel x, y computed at it, linked to older
		 * entries through next.
		 */
		final class Node {

			int zoomLevel;
			int x;
			int y;
			Node next;

			Node() {
			}
		}

		public OverlayFactory() {
		}

		
	}
	
}
