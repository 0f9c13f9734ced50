package zendelia;

/**
 * Column, row and zoom are fixed at construction. The key is passed to KeyedEntry.
 */
public final class TileIndex extends KeyedEntry {
    private int column;
    private int row;
    private int zoom;

    public TileIndex(int column, int row, int zoom, int key) {
        super(key);
        this.column = column;
        this.row = row;
        this.zoom = zoom;
    }

    public final int getColumn() {
        return this.column;
    }

    public final int getRow() {
        return this.row;
    }

    public final int getZoom() {
        return this.zoom;
    }
}
