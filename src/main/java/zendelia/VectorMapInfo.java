/*
 * Reads the tile's x, y and zoom from the "tx", "ty" and "tz" fields, truncating each long to int;
 * nothing reads them back.
 */
package zendelia;

/**
 * The vector map of a turn as a route reply gives it; only its tile position is read.
 */
public final class VectorMapInfo {

    private int x;
    private int y;
    private int zoom;

    public VectorMapInfo(TreeNode node) {
        x = (int) TileMapRequest.readLong(node, "tx");
        y = (int) TileMapRequest.readLong(node, "ty");
        zoom = (int) TileMapRequest.readLong(node, "tz");
    }
}
