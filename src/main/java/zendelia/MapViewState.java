/*
 * Holds the map's view parameters (center, zoom level and its bounds, bearing, tile size, viewport
 * and several mode flags) as plain mutable state. setZoomLevel is the only setter that validates,
 * clamping against the bounds in force at that moment. duplicate makes a separate copy through
 * copyTo, giving the copy its own viewport rectangle.
 */
package zendelia;

import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Rectangle;

public class MapViewState {
	
	private Rectangle viewport;
	
	private double centerLatitude;
	
	private double centerLongitude;
	
	private int zoomLevel;
	
	private int minZoom;
	
	private int maxZoom;
	
	private int bearing;

	private int tileSize;	

	private boolean dirty;
	
	private boolean zooming;
	
	private boolean suspended;
	
	private boolean visible;	

	public final int getTileSize() {
		return tileSize;
	}

	public final int getMinZoom() {
		return minZoom;
	}
	
	public final int getMaxZoom() {
		return maxZoom;
	}
	
	public final double getCenterLatitude() {
		return centerLatitude;
	}

	public final double getCenterLongitude() {
		return centerLongitude;
	}

	public final int getBearing() {
		return bearing;
	}

	public final Rectangle getViewport() {
		return viewport;
	}	

	public final boolean isDirty() {
		return dirty;
	}
	
	public final boolean isZooming() {
		return zooming;
	}

	public final boolean isSuspended() {
		return suspended;
	}

	public final int getZoomLevel() {
		return zoomLevel;
	}

	public final void setZooming(boolean zooming) {
		this.zooming = zooming;
	}
	
	public final boolean isVisible() {
		return visible;
	}

	public final void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	public final void setCenter(double latitude, double longitude) {
		this.centerLatitude = latitude;
		this.centerLongitude = longitude;
	}

	
	public final void setCenter(Coordinates location) {
		setCenter(location.getLatitude(), location.getLongitude());
	}	
	
	/**
	 * Clamps against the current bounds: with minZoom 2 and maxZoom 18, a request for 20 stores 18
	 * and a request for 1 stores 2. Changing the bounds later does not re-clamp the stored level,
	 * so set the bounds first.
	 */
	public final void setZoomLevel(int zoomLevel) {
		if (zoomLevel < minZoom) {
			this.zoomLevel = minZoom;
		} else if (zoomLevel > maxZoom) {
			this.zoomLevel = maxZoom;
		} else {
			this.zoomLevel = zoomLevel;
		}
	}

	public final void setMinZoom(int minZoom) {
		this.minZoom = minZoom;
	}
	
	public final void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}
	
	public final void setBearing(int bearing) {
		this.bearing = bearing;
	}

	/**
	 * Copies every field except suspended, scrollable, interactive and autoRefresh, which keep the
	 * target's own values. The viewport is cloned rather than shared, so setViewport must have
	 * been called first or makeClone fails on null.
	 */
	protected final void copyTo(MapViewState other) {
		other.visible = visible;
		other.dirty = dirty;
		other.tileSize = tileSize;
		other.zoomLevel = zoomLevel;
		other.minZoom = minZoom;
		other.maxZoom = maxZoom;
		other.centerLatitude = centerLatitude;
		other.centerLongitude = centerLongitude;
		other.bearing = bearing;
		other.zooming = zooming;
		other.viewport = viewport.makeClone();
	}	
		
	/**
	 * Copies the four values into this state's own rectangle, created on the first call, so later
	 * changes to target do not leak into this state.
	 */
	public final void setViewport(Rectangle target) {

		if (viewport == null) {
			viewport = new Rectangle();
		}
		
		viewport.setLeft(target.getLeft());
		viewport.setTop(target.getTop());
		viewport.setWidth(target.getWidth());
		viewport.setHeight(target.getHeight());
	}

	/**
	 * A fresh state starts from field defaults and is then overwritten by copyTo, so the uncopied
	 * flags come out as the defaults: scrollable true, the others false.
	 */
	public Object duplicate() {
		MapViewState other = new MapViewState();
		copyTo(other);
		return other;
	}

	public final void setTileSize(int tileSize) {
		this.tileSize = tileSize;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isScrollable() {
		return scrollable;
	}

	public final void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/**
	 * True while a finger is on the map.
	 */
	public final void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public final boolean isInteractive() {
		return interactive;
	}

	/**
	 * The map does not rotate, so pinch gestures zoom it.
	 */
	public final boolean isRotating() {
		return false;
	}

	/**
	 * While set, the map redraws itself during a gesture.
	 */
	public final void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public final boolean isAutoRefresh() {
		return autoRefresh;
	}

	/**
	 * Declared at the end but initialised with the other fields, so a new state is scrollable
	 * until told otherwise.
	 */
	private boolean scrollable = true;
	private boolean interactive;
	private boolean autoRefresh;
}
