/*
 * Manages an ARGB_4444 off-screen bitmap that covers a square, whole number of map tiles around
 * the display. The bitmap is shared between instances through the "ossBitmap" cache entry. Two
 * TileLists are double-buffered: swapLayers refreshes the back list from the map view, runs a
 * LayerUpdater over both, then exchanges them. renderCenter cuts a view-sized bitmap centred on
 * the projection, and the scale methods draw that cut bitmap back into the off-screen canvas,
 * scaled, during zoom animations.
 */
package zendelia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

import com.alvatec.common.NBIContext;
import com.alvatec.map.data.Rectangle;

import java.util.Hashtable;
import java.util.Vector;

public final class OffScreenBuffer {

    private static String TAG = "OffScreenState";
    private Context mContext;
    private Rectangle fullRect;   // Off-screen area, a whole number of tiles covering the display
    private Rectangle cloneRect;  // Reduced area used when the maximum buffer size is smaller than the full area
    private Vector<MapTile> visibleLayers; // Reused list of tiles accepting a layer, sorted by priority
    private MapController mapView; // The owning map view
    private TileList currentLayers;  // Currently active tiles
    private TileList backLayers;     // Tiles prepared to replace the current ones
    private Bitmap offScreenBitmap;  // Off-screen bitmap, kept in the shared cache
    private Bitmap tileBitmap;      // View-sized bitmap cut from the off-screen bitmap
    private Canvas canvas;          // Canvas drawing into the off-screen bitmap
    private Hashtable<Object, Object> sharedCache; // Cache shared between instances, holds the off-screen bitmap

    private Listener changeListener;

    public interface Listener {
        public void onLayersChanged();
    }
    public OffScreenBuffer(NBIContext context, MapController mapView) {
        mContext = ((ContextWrapper)context.getInternalObject()).getAndroidContext();
        sharedCache = ContextWrapper.getSharedCache();
        this.mapView = mapView;
        fullRect = new Rectangle();
        // computeBounds reads the tile size from mapView, so mapView must be assigned first.
        computeBounds(fullRect);
        // A cached bitmap keeps the size it was created with, even if fullRect now differs.
        offScreenBitmap = (Bitmap)sharedCache.get("ossBitmap");
        if(offScreenBitmap == null){
            try {
                offScreenBitmap = Bitmap.createBitmap(fullRect.getWidth(), fullRect.getHeight(), Bitmap.Config.ARGB_4444 );
            } catch(java.lang.OutOfMemoryError e) {
                // One retry after a garbage collection; a second OutOfMemoryError propagates to
                // the caller.
                System.gc();
                offScreenBitmap = Bitmap.createBitmap(fullRect.getWidth(), fullRect.getHeight(), Bitmap.Config.ARGB_4444 );
            }
            sharedCache.put("ossBitmap",offScreenBitmap);
        }

        // Every instance that reuses the cached bitmap draws into the same pixels through its own
        // canvas.
        canvas = new Canvas(offScreenBitmap);
        cloneRect = fullRect.makeClone();
        currentLayers = new TileList();
        backLayers = new TileList();
        visibleLayers = new Vector<MapTile>();
        // Gives the map view a ChildElements whose onInvalidate reaches this buffer's invalidate.
        mapView.addListener(new ChildElements(this));
    }

    public final void setChangeListener(Listener listener) {
        changeListener = listener;
    }

    /**
     * Clears the slots of every current tile; tiles in the back list are untouched.
     */
    final void invalidate() {
        for(int i = 0; i < currentLayers.tiles.size(); i++) {
            currentLayers.getTileAt(i).clearSlots();
        }
    }

    public final boolean hasActiveLayers() {
        for(int i = 0; i < currentLayers.tiles.size(); i++)
            if(currentLayers.getTileAt(i).needsUpdate())
                return true;
        return false;
    }

    /**
     * The returned Vector is reused, so the next call overwrites it and callers must not hold on
     * to it.
     */
    public final Vector<MapTile> getLayersAt(TileLayer layer) {
        visibleLayers.removeAllElements();
        MapTile mapTile;
        for(int i = 0; i < currentLayers.tiles.size(); i++){
            mapTile = currentLayers.getTileAt(i);
            if(mapTile.canAccept(layer))
                visibleLayers.addElement(mapTile);
        }
        if(visibleLayers.size() > 1)
            HeapSorter.sort(visibleLayers, new PriorityComparator(this));
        return visibleLayers;
    }

    public final void swapLayers(boolean flag, boolean flag1) {
        if(flag)
            invalidate();
        // The back list is rebuilt from the map view before the updater compares it with the
        // current list.
        backLayers.refresh(mapView);
        (new LayerUpdater(this, mapView, currentLayers, backLayers)).apply(flag1);
        // After the exchange, the prepared list becomes current and the old current list is kept
        // as the back list for reuse. The listener is notified only after the exchange, so it sees
        // the new layers.
        TileList taillist = currentLayers;
        currentLayers = backLayers;
        backLayers = taillist;
        if(changeListener != null)
            changeListener.onLayersChanged();
    }

    private void computeBounds(Rectangle rectangle) {
        Display display = ((WindowManager)mContext.getSystemService("window")).getDefaultDisplay();
        int tileSize = mapView.getTileSize();
        int width = display.getWidth();
        int height = display.getHeight();
        int xTileCnt = (int)Math.ceil((double)width / tileSize);
        int yTileCnt = (int)Math.ceil((double)height / tileSize);
        // Each count grows until count − 1 tiles span at least the display dimension, leaving one
        // spare tile. For a 480×800 display with 256-pixel tiles, x goes 2→3 and y goes 4→5.
        for(; ((xTileCnt - 1) * tileSize) / 2 < width / 2; xTileCnt++);
        for(; ((yTileCnt - 1) * tileSize) / 2 < height / 2; yTileCnt++);
        // Both sides take the larger count, so the area is square. In the 480×800 example it is
        // 5×5 tiles, that is 1280×1280.
        int fullTileCnt = Math.max(yTileCnt, xTileCnt);
        // Tiles smaller than 256 pixels get one extra tile in each direction; for 128-pixel tiles
        // and a larger count of 8, the area is 9×9 tiles.
        if(tileSize < 256){
            yTileCnt = fullTileCnt + 1;
            xTileCnt = fullTileCnt + 1;
            fullTileCnt = yTileCnt;
        } else {
            xTileCnt = fullTileCnt;
        }
        rectangle.setTop(0);
        rectangle.setLeft(0);
        rectangle.setWidth(xTileCnt * tileSize);
        rectangle.setHeight(fullTileCnt * tileSize);
    }

    /**
     * Returns a shared field, not a copy. Only the width is compared, which relies on fullRect
     * being square; for example, a limit of 1024 against a 1280 width gives a 1024×1024 rectangle
     * at the origin.
     */
    public final Rectangle getClipRect() {
        Rectangle clipRect = fullRect;
        int maxBufferSize = mapView.getMaxBufferSize();
        if(maxBufferSize < fullRect.getWidth()){
            // If the max Bitmap acceptable size to the current memory is smaller than current displayed region,
            // the region needed clip and zoom.
            cloneRect.set(0, 0, maxBufferSize, maxBufferSize);
            clipRect = cloneRect;
        }
        return clipRect;
    }

    public final Bitmap renderCenter(boolean flag) {
        MapTransform projection = mapView.getProjection();
        return createTileBitmap(flag, projection.getCenterX(), projection.getCenterY());
    }

    public final Bitmap getBitmap() {
        return offScreenBitmap;
    }


    public final Bitmap getTileBitmap() {
        return tileBitmap;
    }

    public final Canvas getCanvas() {
        return canvas;
    }

    public final TileList getCurrentLayers() {
        return currentLayers;
    }

    /**
     * The tile bitmap is created lazily and recreated when the view size changes. An
     * OutOfMemoryError leaves it null, and then null is returned.
     */
    private Bitmap createTileBitmap(boolean flag, int x, int y) {
        Rectangle viewbounds = mapView.getViewBounds();
        if(tileBitmap == null) {
            try {
                tileBitmap = Bitmap.createBitmap(viewbounds.getWidth(), viewbounds.getHeight(), Bitmap.Config.ARGB_4444);
            } catch(java.lang.OutOfMemoryError e) {}
        } else if(tileBitmap.getHeight() != viewbounds.getHeight() || tileBitmap.getWidth() != viewbounds.getWidth()) {
            // The old bitmap is recycled before the new allocation, so its memory can be reclaimed
            // first.
            tileBitmap.recycle();
            tileBitmap = null;
            try {
                tileBitmap = Bitmap.createBitmap(viewbounds.getWidth(), viewbounds.getHeight(), Bitmap.Config.ARGB_4444);
            } catch(java.lang.OutOfMemoryError e) {}
        }
        if(tileBitmap != null) {
            Canvas offScreenBitmapCanvas = new Canvas(tileBitmap);
            // The source is a view-sized rectangle centred on (x, y) in off-screen coordinates.
            // With a 480×800 view centred at (640, 640), it runs from (400, 240) to (880, 1040).
            int xUpperLft = x - viewbounds.getWidth() / 2;
            int yUpperLft = y - viewbounds.getHeight() / 2;
            Rect offscreenBuffer = new Rect(xUpperLft, yUpperLft, viewbounds.getWidth()+xUpperLft, viewbounds.getHeight() + yUpperLft);
            Rect targetRect = new Rect(0, 0, viewbounds.getWidth(), viewbounds.getHeight());
            offScreenBitmapCanvas.drawBitmap(offScreenBitmap, offscreenBuffer, targetRect, new Paint());
            // When flag is set, the map layers are drawn over the copied pixels.
            if(flag)
                mapView.drawLayers(offScreenBitmapCanvas, viewbounds, false, false);
        }
        return tileBitmap;
    }

    /**
     * Draws the cut tile bitmap back into the off-screen canvas at the projection's left and top,
     * scaled about the projection centre. Nothing is drawn until renderCenter has produced a tile
     * bitmap.
     */
    public final void scaleAnimation(float scale) {
        DebugLog.log((new StringBuilder(TAG)).append("scaleOffScreenOnCenterOfAnimation").toString(), "(float scale)");
        if(offScreenBitmap != null) {
            MapTransform projection = mapView.getProjection();
            int xlft = projection.getCenterX();
            int ylft = projection.getCenterY();
            int left = projection.getLeft();
            int top = projection.getTop();
            if(tileBitmap != null) {
                mapView.onDetached();
                canvas.save();
                Matrix mMatrix1 = canvas.getMatrix();
                // The matrix is reset so the scale starts from identity instead of compounding a
                // previous transform; save and restore keep the change local to this draw.
                mMatrix1.reset();
                mMatrix1.postScale(scale, scale, xlft, ylft);
                canvas.setMatrix(mMatrix1);
                canvas.drawBitmap(tileBitmap, left, top, new Paint());
                canvas.restore();
            }
        }
    }

    /**
     * Stretches the whole tile bitmap into a viewport-sized rectangle, scaled about the animation
     * centre, then marks every tile for redraw. It does nothing while the viewport width is 0 or
     * no tile bitmap exists.
     */
    public final void scaleOnAnimation(float scale, float centerOfAnimationX, float centerOfAnimationY) {
        DebugLog.log((new StringBuilder(TAG)).append("scaleOffScreenOnCenterOfAnimation").toString(), "(float scale, float centerOfAnimationX, float centerOfAnimationY)");
        if(offScreenBitmap != null) {
            Rect screenBitmap = new Rect();
            Rect drawnBitmap = new Rect();
            Rectangle viewbounds = new Rectangle();
            mapView.getProjection().clipToViewport(viewbounds);
            if(viewbounds.getWidth() != 0 && tileBitmap != null) {
                int left = viewbounds.getLeft();
                int top = viewbounds.getTop();
                drawnBitmap.set(0, 0, viewbounds.getWidth(), viewbounds.getHeight());
                mapView.onDetached();
                canvas.save();
                Matrix mMatrix1 = canvas.getMatrix();
                mMatrix1.reset();
                mMatrix1.postScale(scale, scale, centerOfAnimationX, centerOfAnimationY);
                // The translation is applied after the scale, so the animation centre is given in
                // viewport-local coordinates and the result is then shifted to the viewport's
                // position.
                mMatrix1.postTranslate(left, top);
                canvas.setMatrix(mMatrix1);
                screenBitmap.set(0, 0, tileBitmap.getWidth(), tileBitmap.getHeight());
                canvas.drawBitmap(tileBitmap, screenBitmap, drawnBitmap, new Paint());
                canvas.restore();
                redrawAll();
            }
        }
    }

    /**
     * Marks every current tile dirty and then clears its slots, so all of them are treated as
     * stale.
     */
    public final void redrawAll() {
        TileList taillist = currentLayers;
        for(int i = 0; i < taillist.tiles.size(); i++)
            taillist.tiles.elementAt(i).markDirty(true);
        invalidate();
    }

    /**
     * Only drops references: the shared bitmap stays in the cache for the next instance to reuse.
     * Methods that use mapView or the tile lists must not be called afterwards.
     */
    public final void destroy() {
        visibleLayers = null;
        mapView = null;
        if(currentLayers != null){
            currentLayers.destroy();
            currentLayers = null;
        }
        if(backLayers != null){
            backLayers.destroy();
            backLayers = null;
        }
        cloneRect = null;
        fullRect = null;
        sharedCache = null;
        mContext = null;
    }

    /**
     * Returns false as soon as a tile that overlaps the rectangle still needs an update; with no
     * tiles it returns true.
     */
    public final boolean isRegionEmpty(Rectangle rectangle) {
        for(int i = 0; i < currentLayers.tiles.size(); i++) {
            MapTile mapTile = currentLayers.getTileAt(i);
            if(mapTile.overlaps(rectangle) && mapTile.needsUpdate())
                return false;
        }
        return true;
    }

    public final boolean isFullyVisible() {
        int i = 1 << mapView.getZoomLevel();
        int tileSize = mapView.getTileSize();
        // Division binds before the shift. With zoom 2 there are 4 tiles, and a 1280-wide area of
        // 256-pixel tiles gives 5 << 1 = 10, so the result is true.
        return i <= (fullRect.getWidth() / tileSize << 1);
    }
}
