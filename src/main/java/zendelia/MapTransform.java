package zendelia;

import com.alvatec.map.data.Rectangle;

public class MapTransform {

    private double latitude;

    private double longitude;

    int tileSize;

    int zoomLevel;

    // inclusive range for zoom level
    private int minZoom;

    private int maxZoom;

    /**
     * 2 when the left edge of the view lies left of the map, 1 when it lies
     * past the right edge of the map, 0 otherwise.
     */
    int horizontalEdge;

    /**
     * Bounds of the rectangle representing the visible region of the map.
     */
    private Rectangle screenRect;
    
    /**
     * Column index of the top left tile
     */
    private int tileX;

    /**
     * Row index of the top left tile
     */
    private int tileY;

    /**
     * The x position of the "center pixel" of the map given as a point in the 
     * off screen buffer image.
     */
    private int centerX;
    
    /**
     * The y position of the "center pixel" of the map given as a point in the 
     * off screen buffer image.
     */
    private int centerY;
    
    /**
     * Rectangle representing the footprint
     * of the underlying map tile.
     */
    private Rectangle mapRect;
    
    /** the center of the map, relative to the entire map at the current zoom level */
    private int[] centerPixel = new int[2];
    
    ////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// public methods ///////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     *  Convert latitude and longitude into coordinates on the screen.
     * 
     *  @param latitude latitude in degrees
     *  @param longitude longitude in degrees
     *  @param coords the results will be stored in indices 0 and 1 of 
     *                   this array
     *
     */
    public void geoToScreen(double latitude, double longitude, int[] coords) {
        geoToPixel(latitude, longitude, coords);
        pixelToScreen(coords[0], coords[1], coords);
    }
    
    /**
     * Compute a zoom level and center
     *
     * @param pixelWidth width to subtract from the screen width
     * @param pixelheight height to subtract from the screen height
     * @param minLat Latitude of the top most coordinate to display
     * @param minLon Longitude of the left most coordinate to display
     * @param maxLat Latitude of the bottom most coordinate to display
     * @param maxLon Longitude of the right most coordinate to display
     * @param toolbarwidth not used
     * @param centerLat output parameter for returning the center latitude
     * @param centerLon output parameter for returning the center longitude
     * @param zoom output parameter for returning the zoom level 
     */
    public void computeZoomTarget(int pixelWidth, int pixelheight, double minLat, double minLon, 
                           double maxLat, double maxLon, float toolbarwidth, double[] centerLat, double[] centerLon, int[] zoom)
    {
        int screenwidth = screenRect.getWidth() - pixelWidth;
        int screenheight = screenRect.getHeight() - pixelheight;
        
        double[] temp_f1 = new double[1], temp_f2 = new double[2];        
        double top = minLat;
        double bottom = maxLat;
        double left = minLon;
        double right = maxLon;
                
        double N = Math.sin(Math.toRadians(top)), S = Math.sin(Math.toRadians(bottom));
             
        // Largest zoom level at which both extents fit
        zoom[0] = Math.min(FdlibmMath.ceilLog2((int)(screenwidth*360/(tileSize*Math.abs(left-right)))), 
                           FdlibmMath.ceilLog2((int)(4*Math.PI*screenheight/
                                         (Math.abs(FdlibmMath.log(((1.0+N)*(1-S))
                                                                     /((1-N)*(1.0+S)))) * tileSize)))) - 1;
                    
        zoom[0] = (zoom[0] < minZoom) ? minZoom : ((zoom[0] > maxZoom) ? maxZoom : zoom[0]);
        
        // Transform and find the difference
        GeoMath.toMercator(top,left, temp_f1, temp_f2);
        
        double xval = temp_f1[0];
        double minYval = temp_f2[0];
        
        GeoMath.toMercator(bottom,right, temp_f1, temp_f2);
        
        // Find the midpoint
        xval = (temp_f1[0] + xval) / 2;
        double yval = (temp_f2[0] + minYval) / 2;
                    
        GeoMath.fromMercator(xval, yval, temp_f1, temp_f2);
        
        if (centerLat != null)
            centerLat[0] = temp_f1[0];

        if (centerLon != null)
            centerLon[0] = temp_f2[0];
    }

    /**
     * Converts a screen point to a latitude/longitude.
     *
     * @param x x coordinate of the point on the screen
     * @param y y coordinate of the point on the screen
     * @param results receives the latitude and longitude
     */
    public void screenToGeo(int x, int y, double[] results) {
        int coords[] = {0, 0};
        screenToPixel(x, y, coords);
        pixelToGeo(coords[0], coords[1], results);
    }
    
    /**
     * This method will convert a point on the screen into coordinates relative to the top left pixel of the map.
     *
     * @param screenX x coordinate on the screen
     * @param screenY y coordinate on the screen
     * @param results position of the point relative to the entire map
     */
    public void screenToPixel(int screenX, int screenY, int[] results) {
        results[0] = centerPixel[0] - screenRect.getLeft() - screenRect.getWidth() / 2 + screenX;
        results[1] = centerPixel[1] - screenRect.getTop() - screenRect.getHeight() / 2 + screenY;

    }
    
    /**
     * Checks if the specified location is visible in the currently displayed screen
     *
     * @param latitude of the desired location given in degrees
     * @param longitude of the desired location given in degrees
     * @return <code>true</code> if the location is displayed currently
     * on the screen, <code>false</code> otherwise
     */
    public boolean isVisible(double latitude, double longitude) {
        int xy[] = new int[2];
        geoToScreen(latitude, longitude, xy);
        return containsPoint(xy[0], xy[1]);
    }

    /**
     * Measures the distance between two coordinates in pixels (not meters),
     * using the current zoom level.
     * @param lat1
     * @param lon1
     * @param lat2
     * @param lon2
     */
    public double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
        int point1[] = new int[2];
        int point2[] = new int[2];
        geoToPixel(lat1, lon1, point1);
        geoToPixel(lat2, lon2, point2);
        int dx = point2[0] - point1[0];
        int dy = point2[1] - point1[1];
        return Math.sqrt(dx * dx + dy * dy);
    }
   
    public int scaleBy(int n, int factor) {
        return factor << n;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //////////////////////////// service methods ///////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * This method will convert a latitude and longitude into coordinates
     * relative to the top left corner of the entire map at the current zoom level.
     *
     * @param latitude degrees -90 to 90
     * @param longitude degrees -180 to 180
     */
    public void geoToPixel(double latitude, double longitude, int[] coords) {
        int worldsize = scaleBy(zoomLevel, tileSize);
        
        double sinLatitude = Math.sin(Math.toRadians(latitude));
        double p = 0.5 - FdlibmMath.log((1+sinLatitude)/(1-sinLatitude)) / (4*Math.PI);
        
        coords[0] = (int) ((longitude + 180) / 360 * worldsize + 0.5);
        coords[1] = (int) (p * worldsize + 0.5);
        wrapPixel(coords, worldsize, screenRect);

    }

    /**
     * Wraps x around the world width and keeps y at least half a screen
     * height away from the top and bottom of the world.
     */
    private static void wrapPixel(int [] coords, int factor, Rectangle rect) {
        int hframe = rect.getHeight() / 2;
        coords[0] = (coords[0] < 0) ? (factor + coords[0]) :
                    (coords[0] >= factor) ? (coords[0] - factor) : coords[0];
        coords[1] = (coords[1] - hframe < 0) ? hframe :
                    (coords[1] + hframe >= factor) ? (factor - hframe) : coords[1];
    }
    
    /**
     * Converts a pixel coordinate back to Latitude and Longitude.
     */
    public void pixelToGeo(int pixelX, int pixelY, double[] lonlat) {

        double size = 4E07 / (scaleBy(zoomLevel, tileSize));

        lonlat[0] = Math.toDegrees(GeoMath.clampMercatorLat(Math.PI/2.0 - 
                2.0 * FdlibmMath.atan(FdlibmMath.exp(-(2E07-pixelY*size)/6.3661977236758135E06))));
        lonlat[1] = Math.toDegrees(GeoMath.wrapPi(
                (pixelX*size-2E07)/6.3661977236758135E06));
        
    }

    /**
     * Converts a pixel location to a location on the screen
     * @param results declare an array of 2 ints, and these will be set with the translated coordinates
     */
    public void pixelToScreen(int pixelX, int pixelY, int[] results) {
        results[0] = pixelX - centerPixel[0] + screenRect.getLeft() + screenRect.getWidth() / 2;
        results[1] = pixelY - centerPixel[1] + screenRect.getTop() + screenRect.getHeight() / 2;
    }

    /**
     * Check if a bounding rectangle overlaps with the
     * currently displayed region of the map.
     * @param x position of the top left corner of the rectangle
     * @param y position of the top left corner of the rectangle
     * @param w for the bounding rectangle
     * @param h for the bounding rectangle
     * @return <code>true</code> if the two rectangles intersect, <code>false</code> otherwise.
     */
    public boolean intersectsView(int x, int y, int w, int h) {
        return screenRect.intersects(x, y, w, h) ||
               screenRect.contains(x, y, w, h);
    }

    /** Converts a geographic location to a tile coordinate. */
    public void geoToTile(double latitude, double longitude, int[] results) {
        geoToPixel(latitude, longitude, results);
        pixelToTile(results[0], results[1], results);
    }

    /**
     * Converts map coordinates to coordinates in the off screen buffer image.
     */
    public void pixelToTile(int mapX, int mapY, int[] tileXY) {
        tileXY[0] = mapX - centerPixel[0] + centerX;
        tileXY[1] = mapY - centerPixel[1] + centerY;        
    }
    
    /**
      * Clip the visible region against the map's physical bounds.
      */
     public final void clipToViewport(Rectangle rt) {
         
         int left   = getLeft();
         int top    = getTop();
         Rectangle screenRect = this.screenRect;
         int right  = screenRect.getWidth();
         int bottom = screenRect.getHeight();
            
         if(!mapRect.intersects(left,top,right,bottom)) {
             rt.set(0,0,0,0);
         }
         else {
         
             Rectangle physical = mapRect;
             int physical_width = physical.getWidth();
             
             int new_left = 0;
             int new_top = 0;
             int new_width = 0;
             int new_height = 0;
             if(left < 0) {
                 new_width = left + right;
                 new_left = 0;
             } 
             else if((left + right) > physical_width) {
                 new_left = left;
                 new_width = physical_width - left;
             }
             else {
                 new_left = left;
                 new_width = right;
             }
             
             if(top < 0) {
                 new_height = top + bottom;
                 new_top = 0;
             } 
             else if((top + bottom) > physical.getHeight()) {
                 new_top = top;
                 new_height = physical.getHeight() - top;
             }
             else {
                 new_top = top;
                 new_height = bottom;
             }
          
             rt.setLeft(new_left);
             rt.setTop(new_top);
             rt.setWidth(new_width);
             rt.setHeight(new_height);
         }
     }

    /**
     * Updates the transform from the given map layer.
     * @param map the map layer to read the zoom, center and bounds from.
     * @param draw the off screen buffer.
     */
    public void update(MapLayer map, OffScreenBuffer draw) {
         
        // Update from the current map
        zoomLevel = map.getZoomLevel();
        minZoom = map.getMinZoom();
        maxZoom = map.getMaxZoom();
        tileSize = map.getTileSize();
        latitude = map.getCenterLatitude();
        longitude = map.getCenterLongitude();
        screenRect = map.getViewBounds();
        mapRect = map.getBounds();
        
        // If the center already isn't on the map,
        // rectify everything so that it wraps around.
        
        double latitude = getLatitude();
        double longitude = getLongitude();
        int result[] = new int[2];
        geoToPixel(latitude, longitude, result);
        this.centerPixel[0] = result[0];
        this.centerPixel[1] = result[1];
        wrapPixel(centerPixel, scaleBy(zoomLevel, tileSize), screenRect);

        // Adjust the center if the position had to be wrapped around
        if (centerPixel[0] != result[0] || centerPixel[1] != result[1]) {
            double ret[] = new double[2];
            pixelToGeo(centerPixel[0], centerPixel[1], ret);
            this.latitude = ret[0];
            this.longitude = ret[1];
        }
        
        // Find the tile number (x,y) and offset (x,y) within the tile 
        // for that location which will be at the top-left of the map view.        
        
        // Sub-pixel
        int[] tcoords = new int[2];
        int tileIndexX = centerPixel[0] / tileSize;
        int tileIndexY = centerPixel[1] / tileSize;
        tcoords[0] = tileSize*tileIndexX;
        tcoords[1] = tileSize*tileIndexY;
        tcoords[0] = centerPixel[0] - tcoords[0];
        tcoords[1] = centerPixel[1] - tcoords[1];

        int numtiles = 1 << zoomLevel;
        int bw = mapRect.getWidth(), bh = mapRect.getHeight();
        int wtiles = bw / tileSize;
        int htiles = bh / tileSize;
        int cxtiles = (wtiles % 2 == 0) ? (wtiles/2) : ((wtiles/2) + 1);
        int cytiles = (htiles % 2 == 0) ? (htiles/2) : ((htiles/2) + 1);
        
        tileX = (tileIndexX - cxtiles) + 1;
        tileY = (tileIndexY - cytiles) + 1;

        // Wrap the tile index around
        tileX = (tileX < 0)             ? (tileX + numtiles) : 
                (tileX >= numtiles) ? (tileX - numtiles) : tileX;
      
        // Figure out the vertical offset in tiles from the top of
        // the canvas.
        int vbudget = numtiles - htiles;
        int tvertoffset = 0;
        
        if(tileY < 0) {
            tvertoffset = tileY;
            tileY = 0;
        }
        else if(tileY > vbudget) {
            tvertoffset = tileY - vbudget;
            tileY = vbudget;
        }
        
   
        // Find the coordinate of the center
        // in pixels with reference to tile coordinates 
        // i.e. where in the tile space do we draw at when
        // we draw a specific tile

        int tdx = ((cxtiles-1) * tileSize);
        centerX = tdx + tcoords[0];
        
        int tdy = ((tvertoffset + (cytiles-1)) * tileSize);
        centerY = tdy + tcoords[1];
    
        // The edge state is taken from the new center.
        int left  = getLeft();
        if(left < 0) horizontalEdge = 2;
        else if(left > (mapRect.getWidth() - screenRect.getWidth())) horizontalEdge = 1;        
        else horizontalEdge = 0;
    }

    /**
     * @param x x coordinate on the screen
     * @param y y coordinate on the screen
     * @return true iff the current screen contains the given point
     */
    public boolean containsPoint(int x, int y) {
        return screenRect.isPointInRectangle(x,y);
    }
    
    /**
     * Gets the latitude of the current map position.
     * @return the latitude of the current position of the map
     */

    public double getLatitude() {
        return this.latitude;
    }
    
    /**
     * Gets the longitude of the current map position.
     * @return the longitude of the current position of the map
     */
    public double getLongitude() {
        return this.longitude;
    }

    /**
     * Moves the map position by a relative
     * displacement, e.g. via a drag gesture.
     */
    public void pan(int dx, int dy) {
        
        double[] ret = new double[2];
        int my = centerPixel[1];
        centerPixel[0] += dx;
        centerPixel[1] += dy;
        wrapPixel(centerPixel, scaleBy(zoomLevel, tileSize), screenRect);
        pixelToGeo(centerPixel[0], centerPixel[1], ret);
        this.latitude = ret[0];
        this.longitude = ret[1];
        
        my = centerPixel[1] - my;
        centerY += my;
        centerX += dx;        
    }

    public int getTileX() {
        return tileX;
    }

    public int getTileY() {
        return tileY;
    }

    public int getCenterX() {
        return this.centerX;
    }

    public int getCenterY() {
        return this.centerY;
    }
    
    /** 
     * Left edge of the visible region in the off screen buffer image.
     */
    public int getLeft() {
        return centerX - screenRect.getWidth() / 2;
    }

    public int getTop() {
        return centerY - screenRect.getHeight() / 2;
    }

    /**
     * Determine if the current screen extends beyond the bounds of the
     * off screen buffer image or of the map at the current zoom level.
     * @return true if the current screen is outside the bounds of the offscreen
     * buffer image, false otherwise.
     */
    public boolean isOutsideOffScreenBounds()
    {
        int numtiles = 1 << zoomLevel;
        int width = numtiles * tileSize;

        int mapWidth = Math.min(width, mapRect.getWidth());
        int mapHeight = Math.min(width, mapRect.getHeight());
        boolean outside = false;
        
        if ((centerX - screenRect.getWidth() / 2) < 0 ||
            (centerX + screenRect.getWidth() / 2) > mapWidth ||
            (centerY - screenRect.getHeight() / 2) < 0 ||
            (centerY + screenRect.getHeight() / 2) > mapHeight)
        {
            outside = true;
        }
        
        if(outside)
        {
            DebugLog.log("MapTransform::isCurrentScreenOutsideOffScreenBounds", 
                         "("+Integer.toString(centerX)+", "+Integer.toString(centerY)+","+
                            screenRect.toString()+", "+mapRect.toString()+")");
        }
        
        return outside;
    }

    /**  
     * Sets the map transform center.
     */
    public void setCenter(final double latitude, final double longitude) {
        
        final int[] defaultCoords = new int[2];
        geoToPixel(latitude, longitude, defaultCoords);        
        
        // Wrap the current pixel to be within the display area
        final int[] centerPixel = new int[] {
            defaultCoords[0], defaultCoords[1]  
        };
        wrapPixel(centerPixel, scaleBy(zoomLevel, tileSize), screenRect);
        
        // Get the buffer coords for the new position
        int tileCoords[] = new int[2];
        pixelToTile(centerPixel[0], centerPixel[1], tileCoords);
        
        this.centerX      = tileCoords[0];
        this.centerY      = tileCoords[1];
        this.centerPixel  = centerPixel;
                
        if(centerPixel[1] != defaultCoords[1] || centerPixel[0] != defaultCoords[0]) {
            double[] lonlat = new double[2];
            pixelToGeo(this.centerPixel[0], this.centerPixel[1], lonlat);
            this.latitude = lonlat[0];
            this.longitude = lonlat[1];
        }
        // Else, we're the same position.
        else {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
