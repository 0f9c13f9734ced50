/*
 * Rebuilds the off-screen bitmap for a new tile list in one pass. It snapshots the bitmap, then
 * for each new tile either takes the old tile's state and pixels from the snapshot or clears the
 * tile's slots and area. Tile areas are squares of getTileSize with getScore as the left edge and
 * getCost as the top.
 */
package zendelia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

/**
 * Carries the tile images of the off-screen buffer over to a new tile list: a tile of the new
 * list that the old list also held gets the old one's images, moved to its new place in the
 * bitmap; every other tile is cleared, to be fetched again.
 */
public class LayerUpdater {

    private OffScreenBuffer buffer;
    private MapController map;
    private TileList oldTiles;
    private TileList newTiles;

    public LayerUpdater(OffScreenBuffer buffer, MapController map, TileList oldTiles, TileList newTiles) {
        this.buffer = buffer;
        this.map = map;
        this.oldTiles = oldTiles;
        this.newTiles = newTiles;
    }

    /** With keep false, no image is carried over and the whole buffer is cleared. */
    public void apply(boolean keep) {
        Bitmap bitmap = buffer.getBitmap();
        // The snapshot is taken before any drawing because old and new tile areas share one
        // bitmap; reading from the live bitmap could pick up pixels that were already moved.
        Bitmap before = keep ? bitmap.copy(bitmap.getConfig(), false) : null;
        Canvas canvas = buffer.getCanvas();
        Paint clear = new Paint();
        clear.setXfermode(new android.graphics.PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        for (int i = 0; i < newTiles.tiles.size(); i++) {
            MapTile tile = newTiles.getTileAt(i);
            int size = tile.getTileSize();
            Rect target = new Rect(tile.getScore(), tile.getCost(), tile.getScore() + size, tile.getCost() + size);
            // The old tile is found by key, and only one that isBusy has its images carried over.
            MapTile old = keep ? oldTiles.getTile(tile.getKey()) : null;
            if (old != null && old.isBusy()) {
                tile.copyFrom(old);
                Rect source = new Rect(old.getScore(), old.getCost(), old.getScore() + size, old.getCost() + size);
                // The target is cleared first so transparent source pixels do not blend with what
                // was drawn there before.
                canvas.drawRect(target, clear);
                canvas.drawBitmap(before, source, target, null);
            } else {
                tile.clearSlots();
                canvas.drawRect(target, clear);
            }
        }
        // The snapshot is recycled at once to free its pixels; it is null when keep is false.
        if (before != null) {
            before.recycle();
        }
    }
}
