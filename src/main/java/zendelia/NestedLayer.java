/*
 * A MapTransform that can hold two nested transforms built from other layers: the child, which
 * renderAt uses for pixel coordinates, and a secondary child. It caches a pixel size derived from
 * a ground resolution, the latitude and the zoom scale, and copies that value into a nested
 * transform when it is attached. updateResolution must therefore run before attachChild or
 * attachOverlay for them to inherit it. Most overrides pass straight through to MapTransform.
 */
package zendelia;

public final class NestedLayer extends MapTransform {
	private MapLayer layer = null;
	private NestedLayer secondaryChild = null;
	private NestedLayer child = null;
	/**
	 * Starts at -1 so that the first positive resolution always differs and triggers a
	 * computation.
	 */
	private float cachedResolution = -1f;	
	private int pixelSize = 0;
	private int cachedZoom = 0;
	
	@Override
	public final void geoToScreen(double latitude, double longitude, int[] screen) {
		super.geoToScreen(latitude, longitude, screen);		
	}	

	/**
	 * Screen coordinates always come from this transform. Pixel coordinates come from the child
	 * only when a layer, a child and the layer's manager are all present; otherwise they also come
	 * from this transform.
	 */
	public final void renderAt(double latitude, double longitude, int[] pixel, int[] screen)
	{
		super.geoToScreen(latitude, longitude, screen);
		if (layer == null || child == null || layer.getLayerManager() == null)
			super.geoToScreen(latitude, longitude, pixel);
		else {
			child.geoToScreen(latitude, longitude, pixel);
		}
	}

	public final void updateResolution(double latitude, float resolution) {				
		// Recomputes when a positive resolution differs from the cached one or when the zoom level
		// has changed; a zoom change with resolution 0 stores 0 and sets pixelSize to 0. At
		// latitude 0 a resolution of 40000000 gives 40000000 / 6366197.72 / 2π ≈ 1, so pixelSize
		// equals the scaleBy value; nearer the poles the cosine shrinks and pixelSize grows.
		if ((resolution > 0 && resolution != cachedResolution) || cachedZoom != zoomLevel) {
			cachedZoom = zoomLevel;
			cachedResolution = resolution;
			double scale = scaleBy(zoomLevel, tileSize); 			
			// 6.3661977236758135E06 m is the earth radius for a 40 000 km circumference
		    pixelSize = (int) (resolution / (Math.cos(Math.toRadians(latitude)) * 6.3661977236758135E06) / (2 * Math.PI) * scale);					
		}
	}
	
	@Override
	public final void computeZoomTarget(int xDelta, int yDelta,
			double endX, double endY, double startX, double startY, float pinLat,
			double[] offset1, double[] offset2, int[] coordinates) {
		super.computeZoomTarget(xDelta, yDelta, endX, endY, startX, startY, pinLat, offset1, offset2, coordinates);		
	}
	
	@Override
	public final void screenToGeo(int x, int y, double[] results) {
		super.screenToGeo(x, y, results);
	}

	@Override
	public final void screenToPixel(int x, int y, int[] pixel) {
		super.screenToPixel(x, y, pixel);
	}

	public final void attachChild(MapLayer layer, OffScreenBuffer buffer) {
		// Each call replaces any existing child with a fresh transform updated from the given
		// layer and buffer. The current pixelSize is copied once, so later updateResolution calls
		// on this object do not reach the child.
		this.child = new NestedLayer();
		if ( this.child != null ) {
			this.child.update(layer, buffer);
			this.child.pixelSize = pixelSize;
		}
	}
	
	/**
	 * The array must hold at least two entries: index 1 gets this zoom level, and index 0 gets the
	 * child's zoom or, with no child, this one.
	 */
	public final void getZoomLevels(int[] zoomLevels) {
		if ( zoomLevels != null ) {
			zoomLevels[0] = zoomLevel;
			zoomLevels[1] = zoomLevel;
			
			if ( child != null )
				zoomLevels[0] = child.zoomLevel;
		}
	}
	
	@Override
	public final boolean isVisible(double latitude, double longitude) {
		return super.isVisible(latitude, longitude);
	}

	@Override
	public final double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
		return super.distanceBetween(lat1, lon1, lat2, lon2);
	}

	@Override
	public final int scaleBy(int level, int tileSize) {
		return super.scaleBy(level, tileSize);
	}

	@Override
	public final void geoToPixel(double latitude, double longitude, int[] pixel) {
		super.geoToPixel(latitude, longitude, pixel);
	}

	@Override
	public final void pixelToGeo(int x, int y, double[] geo) {
		super.pixelToGeo(x, y, geo);
	}

	@Override
	public final boolean intersectsView(int x, int y, int w, int h) {
		return super.intersectsView(x, y, w, h);
	}

	@Override
	public final void pixelToScreen(int x, int y, int[] screen) {
		super.pixelToScreen(x, y, screen);
	}

	@Override
	public final void geoToTile(double latitude, double longitude, int[] tile) {
		super.geoToTile(latitude, longitude, tile);
	}

	@Override
	public final boolean containsPoint(int x, int y) {
		return super.containsPoint(x, y);
	}

	@Override
	public final void pixelToTile(int x, int y, int[] tile) {
		super.pixelToTile(x, y, tile);
	}	

	public final void attachOverlay(MapLayer layer, OffScreenBuffer buffer) {
		// Same as attachChild, but the result is stored as the secondary child.
		this.secondaryChild = new NestedLayer();
		if ( this.secondaryChild != null ) {
			this.secondaryChild.update(layer, buffer);
			this.secondaryChild.pixelSize = pixelSize;
		}		
	}
	
	@Override
	public final void update(MapLayer layer, OffScreenBuffer buffer) {
		// Stores the layer that renderAt checks before delegating to the child.
		this.layer = layer;
		super.update(layer, buffer);
	}

    @Override
    public final double getLatitude()
    {
        return super.getLatitude();
    }
    
    @Override
    public final double getLongitude()
    {
        return super.getLongitude();
    }

	@Override
	public final void pan(int dx, int dy) {
		super.pan(dx, dy);
	}

	public final NestedLayer getChild() {
		return child;
	}

	/**
	 * Drops both nested transforms, so renderAt and getZoomLevels fall back to this transform
	 * alone.
	 */
	public final void clearChildren() {
		this.secondaryChild = null;
		this.child = null;
	}

	@Override
	public final int getTileX() {
		return super.getTileX();
	}

	@Override
	public final int getTileY() {
		return super.getTileY();
	}

	@Override
	public final int getCenterX() {
		return super.getCenterX();
	}

	@Override
	public final int getCenterY() {
		return super.getCenterY();
	}

	@Override
	public final int getLeft() {
		return super.getLeft();
	}

	@Override
	public final int getTop() {
		return super.getTop();
	}
	
	@Override
	public final boolean isOutsideOffScreenBounds() {
		return super.isOutsideOffScreenBounds();
	}
    
    public final int getPixelSize() {
    	return this.pixelSize;
    }

    @Override
    public final void setCenter(double latitude, double longitude)
    {
        super.setCenter(latitude, longitude);
    }
}
