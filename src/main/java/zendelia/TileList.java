/*
 * Keeps the grid of map tiles covering the screen, as a list and as a key-to-tile index. refresh
 * recomputes positions, wrapped tile coordinates and priorities from a MapController, reusing tile
 * objects when the grid size is unchanged. Nearer tiles end with higher priority numbers.
 */
package zendelia;

import com.alvatec.map.data.Rectangle;

import java.util.Hashtable;
import java.util.Vector;

public final class TileList {

	Vector<MapTile> tiles = new Vector<MapTile>();
	private Hashtable<String, MapTile> tileIndex = new Hashtable<String, MapTile>();
	/**
	 * Grows on every refresh, so priorities from later refreshes are larger than earlier ones.
	 */
	private int priorityCounter = 0;

	public final MapTile getTile(String key) {
		return (MapTile) tileIndex.get(key);
	}
	
	public final MapTile getTileAt(int i) {
		return (MapTile) tiles.elementAt(i);
	}

	/**
	 * Afterwards every method fails, since both collections are null.
	 */
	public final void destroy() {
		tileIndex = null;
		tiles = null;
	}

	public final void refresh(MapController render) {

		MapTile tile = null;
		
		final int colOffset, rowOffset, patch, tileSize;
		MapTransform projection;
		Rectangle screen, zone;
		int indexX, indexY, totalCols, totalRows, endCol, endRow, totalTiles, effectiveZoom;
		int sumPriority, avgPriority, absX, absY;

		projection = render.getProjection();

		screen = render.getBounds();

		zone = render.getViewBounds();

		patch = render.getZoomLevel();

		tileSize = render.getTileSize();
		colOffset = projection.getTileX();
		rowOffset = projection.getTileY();

		absX = projection.getCenterX();
		absY = projection.getCenterY();

		// Integer division keeps only whole tiles: a 500-pixel width with 256-pixel tiles gives
		// one column.
		totalCols = screen.getWidth() / tileSize;
		totalRows = screen.getHeight() / tileSize;
		endCol = colOffset + totalCols;
		endRow = rowOffset + totalRows;

		effectiveZoom = 1 << patch; // tiles per axis at this zoom level

		sumPriority = 0;
		totalTiles = 0;
		tileIndex.clear();
		// Tiles are reused only if the count matches exactly; otherwise the list is emptied and
		// refilled.
		if (tiles.size() != totalCols * totalRows) {
			tiles.removeAllElements();
		} else {

			// reset all the tiles
			for (int i = 0; i < tiles.size(); i++) {
				tiles.elementAt(i).reset();
			}
		}

		final int tileAreaWidth = zone.getWidth();
		final int tileAreaHeight = zone.getHeight();
		final int halfWidth = tileAreaWidth / 2;
		final int halfHeight = tileAreaHeight / 2;

		new Rectangle(absX - halfWidth, absY - halfHeight, tileAreaWidth, tileAreaHeight);

		for (indexX = colOffset; indexX < endCol; ++indexX) {

			for (indexY = rowOffset; indexY < endRow; ++indexY) {

				if (tiles.size() > totalTiles) {
					tile = tiles.elementAt(totalTiles);
				} else {
					tile = new MapTile();
					tiles.addElement(tile);
				}

				// set tile properties
				tile.setHighlighted(render.isTrafficLayerVisible());
				tile.setSelected(render.isRouteLayerVisible());
				tile.setTz(patch);
				tile.setTileSize(tileSize);

				// TileX, TileY
				int xi = indexX % effectiveZoom;
				// Wraps negative columns: at zoom 2, effectiveZoom is 4 and column -1 becomes 3.
				// Rows are handled the same way.
				if (xi < 0)
					xi += effectiveZoom;
				tile.setTx(xi);
				// Score and cost hold the tile's pixel offset from the first column and row.
				tile.setScore((indexX - colOffset) * tileSize);

				int yi = indexY % effectiveZoom;
				if (yi < 0)
					yi += effectiveZoom;
				tile.setTy(yi);

				tile.setCost((indexY - rowOffset) * tileSize);

				// Priority
				int tileCenterX = tile.getScore() + tileSize / 2;
				int tileCenterY = tile.getCost() + tileSize / 2;
				// Priority starts as the squared pixel distance from the projection centre to the
				// tile centre.
				int dist = (absX - tileCenterX) * (absX - tileCenterX) + (absY - tileCenterY) * (absY - tileCenterY);
				tile.setPriority(dist);
				// Despite its name this holds the largest squared distance, not a sum.
				sumPriority = Math.max(tile.getPriority(), sumPriority);
				totalTiles++;

				tileIndex.put(tile.getKey(), tile);
			}

		}
		
		int cx = 0;
		DebugLog.log("updateTileList", "");
		avgPriority = sumPriority / tiles.size();
		// For example, a counter of 10 with 9 tiles becomes 20, so the farthest tile ends at 19
		// and the nearest at up to 20.
		priorityCounter = priorityCounter + tiles.size() + 1;
		for (int i = 0; i < tiles.size(); i++) {

			tile = tiles.elementAt(i);
			cx=priorityCounter - tile.getPriority() / avgPriority;			
			tile.setPriority(cx);
		}

		// Index records each tile's final position in the list.
		for (int i = 0; i < tiles.size(); i++) {

			tiles.elementAt(i).setIndex(i);
		}
	
	}
}
