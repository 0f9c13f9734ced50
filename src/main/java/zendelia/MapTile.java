/*
 * Describes one map tile cell. It holds grid coordinates tx, ty and tz, a tileSize, and score,
 * cost and priority values. It also holds three PacketCodec slots, one per TileLayer kind: primary
 * in slot 0, secondary in slot 1 and tertiary in slot 2. The highlighted and selected flags decide
 * which slots needsUpdate requires. The dirty flag and the filled slots together make isBusy
 * report true. reset returns the coordinates and scores to -1 and empties every slot, and getKey
 * builds an identifying string from the coordinates.
 */
package zendelia;

import com.alvatec.map.data.Rectangle;

public final class MapTile {
    private int tileSize;
    private int index;
    private int tx;
    private int ty;
    private int tz;
    private int score;
    private int cost;
    private int priority;
    private boolean highlighted;
    private boolean selected;
    private boolean locked;
    /**
     * Fixed at three entries, indexed by layer kind through getSlot, setSlot and canAccept.
     */
    private PacketCodec[] slots;
    /**
     * markDirty sets this flag, setSlot and reset clear it, and copyFrom copies it.
     */
    private boolean dirty;

    public MapTile() {
        // The array must exist before reset runs, because reset calls clearSlots, which writes
        // into it.
        this.slots = new PacketCodec[3];
        this.dirty = false;
        this.reset();
    }

    /**
     * Joins the four values with "$". For example, buildKey(3, 5, 12, 256) gives "3$5$12$256".
     */
    public static String buildKey(final int tx, final int ty, final int tz, final int tileSize) {
        final StringBuffer sb = new StringBuffer();
        sb.append(tx).append("$").append(ty).append("$").append(tz).append("$").append(tileSize);
        return sb.toString();
    }

    /**
     * Sets dirty to true, so isBusy reports true until setSlot or reset clears it.
     */
    public final void markDirty(final boolean b) {
        this.dirty = true;
    }

    public final void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
    }

    public final void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public final void setLocked(final boolean locked) {
        this.locked = locked;
    }

    public final void setTileSize(final int tileSize) {
        this.tileSize = tileSize;
    }

    /**
     * The layer checks run in the order primary, secondary, tertiary. The result is null both for
     * an empty slot and for a layer that matches none of the three kinds.
     */
    public final PacketCodec getSlot(final TileLayer tileLayer) {
        PacketCodec packetCodec = null;
        if (tileLayer.isPrimary()) {
            packetCodec = this.slots[0];
        }
        else if (tileLayer.isSecondary()) {
            packetCodec = this.slots[1];
        }
        else if (tileLayer.isTertiary()) {
            packetCodec = this.slots[2];
        }
        return packetCodec;
    }

    public final void setScore(final int score) {
        this.score = score;
    }

    public final void setCost(final int cost) {
        this.cost = cost;
    }

    public final void setSlot(final TileLayer tileLayer, final PacketCodec packetCodec) {
        if (tileLayer.isPrimary()) {
            this.slots[0] = packetCodec;
        }
        else if (tileLayer.isSecondary()) {
            this.slots[1] = packetCodec;
        }
        else if (tileLayer.isTertiary()) {
            this.slots[2] = packetCodec;
        }
        // Clears dirty even when the layer matches no slot and nothing is stored.
        this.dirty = false;
    }

    /**
     * Returns true only when the layer's slot is empty; a secondary layer must also report
     * isAvailable. A layer of no known kind gives false.
     */
    public final boolean canAccept(final TileLayer tileLayer) {
        boolean b = false;
        if (!tileLayer.isPrimary()) {
            if (tileLayer.isSecondary()) {
                b = (this.slots[1] == null);
                if (b && !tileLayer.isAvailable()) {
                    b = false;
                }
            }
            else if (tileLayer.isTertiary()) {
                b = (this.slots[2] == null);
            }
        }
        else {
            b = (this.slots[0] == null);
        }
        return b;
    }

    /**
     * Copies only the slot references and the dirty flag; coordinates, scores and flags keep their
     * own values.
     */
    public final void copyFrom(final MapTile mapTile) {
        this.slots[0] = mapTile.slots[0];
        this.slots[1] = mapTile.slots[1];
        this.slots[2] = mapTile.slots[2];
        this.dirty = mapTile.dirty;
    }

    public final int getTileSize() {
        return this.tileSize;
    }

    public final boolean overlaps(final Rectangle rectangle) {
        // Turns grid coordinates into a pixel square. For example, tx=2, ty=3 and tileSize=256
        // give a square at (512, 768) with a side of 256. The square counts as overlapping if it
        // either intersects the rectangle or is contained in it.
        return rectangle.intersects(this.tx * this.tileSize, this.ty * this.tileSize, this.tileSize, this.tileSize) || rectangle.contains(this.tx * this.tileSize, this.ty * this.tileSize, this.tileSize, this.tileSize);
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void reset() {
        this.selected = false;
        this.highlighted = false;
        // Priority and locked are left untouched, so they keep their values across a reset.
        this.tx = this.ty = this.tz = this.tileSize = this.index = this.score = this.cost = -1;
        this.dirty = false;
        this.clearSlots();
    }

    public final int getTx() {
        return this.tx;
    }

    public final int getTy() {
        return this.ty;
    }

    public final int getTz() {
        return this.tz;
    }

    public final int getScore() {
        return this.score;
    }

    public final int getCost() {
        return this.cost;
    }

    public final String getKey() {
        return buildKey(this.tx, this.ty, this.tz, this.tileSize);
    }

    public final void clearSlots() {
        this.slots[1] = (this.slots[0] = (this.slots[2] = null));
    }

    public final boolean isBusy() {
        // Counts as busy while dirty or while any slot holds a codec.
        return this.dirty || (this.slots[0] != null || this.slots[1] != null || this.slots[2] != null);
    }

    public final boolean needsUpdate() {
        // The primary slot is always required, the secondary only when highlighted, and the
        // tertiary only when selected. For example, a highlighted tile with slot 0 filled and slot
        // 1 empty returns true.
        final boolean b = this.slots[0] == null || (this.highlighted && this.slots[1] == null);
        return b || (this.selected && this.slots[2] == null);
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final void setIndex(final int index) {
        this.index = index;
    }

    public final void setPriority(final int priority) {
        this.priority = priority;
    }

    public final void setTx(final int tx) {
        this.tx = tx;
    }

    public final void setTy(final int ty) {
        this.ty = ty;
    }

    public final void setTz(final int tz) {
        this.tz = tz;
    }
}
